/*
 * Static helpers for a one-button alert dialog and for short or long toast messages.
 */
package br.com.ixvatra.jogodavelha;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class PopUp {
    public static void alert(Context contexto, String sTexto, String sTitulo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
        builder.setInverseBackgroundForced(true);
        builder.setMessage(sTexto);
        // An empty title leaves the dialog without one; the two-argument overload passes "".
        if (!"".equals(sTitulo)) builder.setTitle(sTitulo);
        // The OK button has no action of its own; pressing it just closes the dialog.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
            }
        });
        final AlertDialog alerta = builder.create();
        alerta.show();
    }

    public static void alert(Context contexto, String sTexto) {
        PopUp.alert(contexto, sTexto, "");
    }

    public static void tip(Context contexto, String sTexto) {
        Toast.makeText(contexto, sTexto, Toast.LENGTH_SHORT).show();
    }

    public static void tipl(Context contexto, String sTexto) {
        // Differs from tip only in showing the toast for the long duration.
        Toast.makeText(contexto, sTexto, Toast.LENGTH_LONG).show();
    }

}
