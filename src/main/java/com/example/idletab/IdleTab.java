package com.example.idletab;

import net.minecraftforge.fml.common.Mod;

// The mod's start: Forge constructs this class when it loads IdleTab.
@Mod("idletab")
public class IdleTab {

    public IdleTab() {
        AFKManager.loadConfig();
    }
}
