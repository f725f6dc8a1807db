package com.landaren.combo.devicefingerprint

/**
 * The fingerprint service's environments, one for each group of client envs (BaseInfo.gameInit).
 */
enum class Env { RELEASE, PRE, PTS, DEV }
