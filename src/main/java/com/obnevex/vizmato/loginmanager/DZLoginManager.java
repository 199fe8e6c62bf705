/*
 * Declares one private method, saveProfilePic, with an empty body.
 */
package com.obnevex.vizmato.loginmanager;

public class DZLoginManager {

    private void saveProfilePic() {
    }
}
