/*
 * Lists screens of the app, each paired with a fixed string that getType returns.
 */
package nz.co.obretor.ondemand.play.model;

public enum PageType {
    OnBoardingManageProfile("tvnz_onboarding_manageprofiles"),
    ManageProfile("tvnz_manageprofiles"),
    OnBoardingAddProfile("tvnz_onboarding_addprofile"),
    AddProfile("tvnz_addprofile"),
    EditProfile("tvnz_editprofile"),
    Welcome("tvnz_welcome"),
    OnBoardingShowSelection("tvnz_onboarding_showselection"),
    OnBoardingOptin("tvnz_onboarding_optin"),
    SwitchProfile("tvnz_switchprofile"),
    Register("tvnz_registration"),
    Login("tvnz_login"),
    OnBoardingVerifyEmail("tvnz_onboarding_verifyemail"),
    ShowPage("tvnzshowfeed"),
    EditProfileContentType("tvnz_contenttypescreen"),
    EditProfilePgr("tvnz_pgrscreen"),
    EditProfileGender("tvnz_genderscreen"),
    EditProfileYOB("tvnz_yobscreen"),
    EditProfileName("tvnz_namescreen"),
    EditProfileAvatar("tvnz_avatarscreen");
    
    /**
     * The strings follow no single pattern (ShowPage's value has no underscore), so read them
     * through getType rather than building them from a constant's name.
     */
    private final String type;

    private PageType(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }
}
