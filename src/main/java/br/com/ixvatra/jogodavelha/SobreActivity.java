/*
 * Shows the about layout and puts the version name that Apl.getVersionName returns for this
 * context into txtVersao; MainActivityTest expects "1.0" there.
 */
package br.com.ixvatra.jogodavelha;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen: the app's name and its version.
 */
public class SobreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre);
        TextView txtVersao = (TextView)findViewById(R.id.txtVersao);
        txtVersao.setText(Apl.getVersionName(this));
    }
}
