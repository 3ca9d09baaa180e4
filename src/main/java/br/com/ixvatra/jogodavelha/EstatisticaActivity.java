/*
 * Statistics screen showing the win, draw and loss counts that MainActivity keeps, with a banner
 * ad and a reset.
 */
package br.com.ixvatra.jogodavelha;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class EstatisticaActivity extends Activity {

    private SharedPreferences prefer;
    private AdsMob adsMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estatistica);
        adsMob = new AdsMob(this);
        adsMob.initBanner();
        // Uses the same preference file name as MainActivity, so both read and write the same
        // counters.
        prefer = getSharedPreferences(getString(R.string.app_id), Context.MODE_PRIVATE);
        apresentaResultado();
    }

    private void apresentaResultado() {
        // Keys never written read as 0.
        long totVitoria = prefer.getLong("totVitoria", 0);
        long totEmpate = prefer.getLong("totEmpate", 0);
        long totDerrota = prefer.getLong("totDerrota", 0);
        TextView txtVitoria = (TextView)findViewById(R.id.txtVitoria);
        TextView txtEmpate = (TextView)findViewById(R.id.txtEmpate);
        TextView txtDerrota = (TextView)findViewById(R.id.txtDerrota);
        txtVitoria.setText(String.valueOf(totVitoria));
        txtEmpate.setText(String.valueOf(totEmpate));
        txtDerrota.setText(String.valueOf(totDerrota));
    }

    /**
     * Takes a View so it can serve as a click handler. commit writes synchronously, so the
     * redisplay below already reads the zeros.
     */
    public void selReset(View view) {
        SharedPreferences.Editor editor = prefer.edit();
        editor.putLong("totVitoria", 0);
        editor.putLong("totEmpate", 0);
        editor.putLong("totDerrota", 0);
        editor.commit();
        apresentaResultado();
    }

}
