/*
 * Mutable user profile. Text fields start null and vip starts false, so a profile whose setters
 * never ran reads as non-VIP with no name, avatar or phone.
 */
package app.lut.user;

public class UserInfo {

    private String userName;
    private String avatarUrl;
    private String phone;
    private boolean vip;

    public boolean isVip() {
        return vip;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
