/*
 * Creates an account on the fake server, then writes that account into the app's files before
 * super.onCreate runs, so the app starts already signed in. A config file receives four tagged
 * entries through CoreUtil.writeEntries. Two preference files record the login platform and the
 * open id.
 */
package fentario.h5;

import android.content.Context;

import java.io.FileOutputStream;
import java.util.ArrayList;

import pkserver.PKServer;
import unnamed.BlobField;
import unnamed.ByteArrayWriter;
import unnamed.ByteField;
import unnamed.CoreUtil;
import unnamed.StringField;

/**
 * The app on a device where the user signed in with QQ on an earlier run: the stored sign-in is
 * written as the app writes it, before the app starts.
 */
public class SignedInApp extends PKApp {
    public static final String OPEN_ID = "qq-player-1";
    /**
     * Set on every onCreate; tests compare its id, token and keys with the server's records.
     */
    public static PKServer.User user;

    @Override
    public void onCreate() {
        try {
            user = PKServer.start().account("QQ", OPEN_ID, "Lucky Player");
            // The entries carry tags 1, 3, 4 and 2, written in that list order.
            ArrayList fields = new ArrayList();
            fields.add(new ByteField((byte) 1, true));
            fields.add(new BlobField((byte) 3, user.userId));
            fields.add(new StringField((byte) 4, user.secret));
            fields.add(new StringField((byte) 2, user.profile.toString()));
            ByteArrayWriter writer = new ByteArrayWriter();
            CoreUtil.writeEntries(writer, fields);
            // The file is fully written and closed before super.onCreate, so it is present when
            // the app reads its stored sign-in.
            FileOutputStream out = new FileOutputStream(getFileStreamPath("FentarioPKConfigs.bin"));
            out.write(writer.toByteArray());
            out.close();
            getSharedPreferences("_default_share_preference", Context.MODE_PRIVATE).edit()
                    .putString("_configs_account_login", "QQ").commit();
            getSharedPreferences("sharesdk_accounts", Context.MODE_PRIVATE).edit().putString("QQ", OPEN_ID).commit();
        } catch (Exception e) {
            // Any failure stops the app from starting, rather than letting it run signed out.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
