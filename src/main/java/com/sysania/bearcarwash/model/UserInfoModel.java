/*
 * Gson fills one user from data: id, user name, mobile, wallet balance and coupon count, all as
 * strings.
 */
package com.sysania.bearcarwash.model;

/**
 * The logged-in user, from the login and user info calls.
 */
public class UserInfoModel extends BaseModel {
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }

    public static class UserInfo {
        private String Uid;
        /**
         * Kept as the server sends it.
         */
        private String EncryptPassword;
        private String UserName;
        private String Mobile;
        private String WalletMoney;
        private String CouponCount;

        public String getUid() {
            return Uid;
        }

        public String getEncryptPassword() {
            return EncryptPassword;
        }

        public String getUserName() {
            return UserName;
        }

        /**
         * The only setter, so the name can change locally without a new request.
         */
        public void setUserName(String userName) {
            UserName = userName;
        }

        public String getMobile() {
            return Mobile;
        }

        public String getWalletMoney() {
            return WalletMoney;
        }

        public String getCouponCount() {
            return CouponCount;
        }
    }
}
