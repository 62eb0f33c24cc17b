/*
 * Mutable holder for a single token string, which stays null until setToken is called.
 */
package app.lut.user;

public class TokenHolder {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
