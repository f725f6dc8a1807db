/*
 * Stand-in for the vendor account SDK's session (the vendor SDK is not rebuilt): the account that
 * signed in through it, kept until it is cleared.
 */
package com.landaRen.sdk.platform.config;

public class MDKConfig {
    /** A signed-in account: uid, token, name and type (0 guest, 1 password). */
    public static class Account {
        public final String uid, token, name;
        public final Integer type;
        public boolean bindMobile, realName;

        public Account(String uid, String token, String name, Integer type) {
            this.uid = uid;
            this.token = token;
            this.name = name;
            this.type = type;
        }

        public String getUid() { return uid; }
        public Integer getType() { return type; }
    }

    private static final MDKConfig INSTANCE = new MDKConfig();
    private Account currentAccount;

    public static MDKConfig getInstance() { return INSTANCE; }

    public Account getCurrentAccount() { return currentAccount; }

    public void setCurrentAccount(Account account) { currentAccount = account; }

    public void clearCurrentAccount() { currentAccount = null; }

    /** The uid of the current account, null with none. */
    public String getAccountId() { return currentAccount == null ? null : currentAccount.uid; }

    public String getAccountType() { return currentAccount == null ? null : String.valueOf(currentAccount.type); }
}
