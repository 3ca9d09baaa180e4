/*
 * Application subclass holding a process-wide map that activities reach through
 * getApplicationContext, plus a helper that reads the package version name. The map is created in
 * onCreate, so its accessors work only after application start-up.
 */
package br.com.ixvatra.jogodavelha;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class Apl extends Application {

    HashMap<String, Object> global;

    @Override
    public void onCreate() {
        super.onCreate();
        global = new HashMap<String, Object>();
    }

    public void setGlobal(String chave, Object obj) {
        global.put(chave, obj);
    }

    public Object getGlobal(String chave) {
        return global.get(chave);
    }

    public void removeGlobal(String chave) {
        global.remove(chave);
    }

    /**
     * Obtém o nome da versão.
     */
    public static String getVersionName(Context context) {
        // Stays empty when the package lookup throws NameNotFoundException.
        String versao = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versao = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        return versao;
    }
}
