/*
 * Wraps a single final dcrConfig value that Gson writes under that key; the constructor accepts
 * null.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

public final class NielsenConfig {
    @SerializedName("dcrConfig")
    private final NielsenDcrConfig dcrConfig;

    public NielsenConfig(NielsenDcrConfig nielsenDcrConfig) {
        this.dcrConfig = nielsenDcrConfig;
    }

    public final NielsenDcrConfig getDcrConfig() {
        return this.dcrConfig;
    }
}
