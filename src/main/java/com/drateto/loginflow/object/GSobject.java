package com.drateto.loginflow.object;

import com.google.gson.annotations.SerializedName;

/**
 * One server of a GSGroup list: its address and the label shown while it is asked.
 */
public class GSobject {
    @SerializedName("uri")
    public String uri;
    @SerializedName("desc")
    public String desc;

    public GSobject(String uri, String desc) {
        this.uri = uri;
        this.desc = desc;
    }
}
