/*
 * Maps account kinds to a name and an integer code, with two static lookups that scan every
 * constant and fall back to NONE when nothing matches. Because NONE is also a real constant, a
 * lookup result of NONE does not tell a caller whether the input was unknown or was NONE's own
 * name or code.
 */
package com.obtara.easylive.model;

public enum AccountType {

    NONE("最淘",3000),

    ACCOUNT_TYPE_SINA("sina",3001),

    ACCOUNT_TYPE_QQ("qq",3002),

    ACCOUNT_TYPE_RENREN("人人网",3003),

    ACCOUNT_TYPE_WEIXIN("weixin",3004),

    ACCOUNT_TYPE_PHONE("phone",3005),

    ACCOUNT_TYPE_TORTAVIO("tortavio",4000),

    ACCOUNT_TYPE_HUAWEI("huawei",4001),

    ACCOUNT_TYPE_MI("xiaomi",4002);


    private String accountName;

    private int intType;

    private AccountType(String name, int intType) {
        accountName = name;
        this.intType = intType;
    }

    public String getName() {
        return accountName;
    }

    public int getIntType() {
        return intType;
    }

    public static AccountType getTypeByName(String name) {
        AccountType types[] = values();

        for (AccountType type : types) {
            if (type.accountName.equals(name))
                return type;
        }

        return NONE;
    }

    public static AccountType getTypeByInt(int type) {
        AccountType types[] = values();

        for (AccountType t : types) {
            if (t.intType == type)
                return t;
        }

        return NONE;
    }


}
