package com.tencent.sdk.manager;

import com.tencent.core.net.PrefsUtil;
import com.tencent.sdk.ads.AdNetwork;
import com.tencent.sdk.model.AdType;

/**
 * The game's switches, stored with PrefsUtil under "switch_<network>_<Kind>": "0" turns that
 * network off for that ad type; unset or any other value leaves it on.
 */
public class SwitchManager {
    private static SwitchManager instance = new SwitchManager();

    public static SwitchManager getInstance() {
        return instance;
    }

    public boolean isEnabled(AdNetwork network, AdType.Kind adType) {
        // "0" under e.g. "switch_unity_Video" turns the network off. The default "" and any other
        // value keep it on.
        return !"0".equals(PrefsUtil.getString("switch_" + network + "_" + adType, ""));
    }
}
