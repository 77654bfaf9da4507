/*
 * Declares the restriction level strings none, preschool, preteenG and preteenPG twice: once as
 * interface constants and again on a nested Companion, whose single instance is exposed through
 * the Companion field.
 */
package nz.co.obretor.ondemand.play.model;

public interface ContentRestriction {
    public static final String NONE = "none";
    public static final String PRESCHOOL = "preschool";
    public static final String PRETEEN_G = "preteenG";
    public static final String PRETEEN_PG = "preteenPG";
    // Qualified so that it reads the nested class's shared instance rather than this field itself
    Companion Companion = ContentRestriction.Companion.$$INSTANCE;

    /**
     * These values must stay equal to the interface constants above, because callers may read
     * either copy.
     */
    public static final class Companion {
        public static final String NONE = "none";
        public static final String PRESCHOOL = "preschool";
        public static final String PRETEEN_G = "preteenG";
        public static final String PRETEEN_PG = "preteenPG";
        public static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
