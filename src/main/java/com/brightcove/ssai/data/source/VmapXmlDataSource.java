/*
 * Parses a VMAP from an XML string synchronously, passing any parse exception straight to the
 * caller.
 */
package com.brightcove.ssai.data.source;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.vmap.VMAP;

public class VmapXmlDataSource {

    public VMAP getVmapXml(@NonNull String vmapXML) throws Exception{
        VMAP vmap = new VMAP(vmapXML);
        vmap.parse();

        return vmap;
    }

}
