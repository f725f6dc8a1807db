package com.landaren.combo.interf;

/**
 * The game's identity as the game set it (setters) and as the SDK reads it (getters).
 */
public interface IInfoModule extends IComboModuleInterfaceRoot {
    void setGameParams(String game, String gameBiz);

    void setGameVersion(String gameVer);

    void setFullGameVersion(String fullGameVer);

    void setDomainPrefix(String domainPrefix);

    String getDeviceId();

    String getChannelId();

    String getSubChannelId();

    String getGame();

    String getGameBiz();
}
