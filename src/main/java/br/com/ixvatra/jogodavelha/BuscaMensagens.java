/*
 * Fetches a message XML for this app from a fixed server and shows it two ways: its alerta part as
 * a dialog and its notificacao part as a system notification. The constructor starts the task
 * itself, at most once per process, using a flag in Apl's global map. doInBackground downloads on
 * a worker thread and keeps the text in xml. onPostExecute then parses it with AuxXml on the UI
 * thread, using the contexto saved by doInBackground. finaliza cancels the task.
 */
package br.com.ixvatra.jogodavelha;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class BuscaMensagens extends AsyncTask<Activity, Void, Boolean> {

    private static String sUrlBase = "https://www.messages.example/xml-msg-apl-android-";
    private Activity contexto;
    private String xml;

    public BuscaMensagens(Activity contexto) {
        Apl apl = (Apl)contexto.getApplicationContext();
        // The flag is set before execute and nothing in this class removes it, so later instances
        // created in the same process never run.
        if (apl.getGlobal("BuscaMensagens") == null) {
            apl.setGlobal("BuscaMensagens", "Ok");
            this.execute(contexto);
        }
    }

    public void finaliza() {
        cancel(true);
    }

    @Override
    protected Boolean doInBackground(Activity ... contextos) {
        // execute passes a single activity; any other count ends the task with false.
        if (contextos.length != 1) return false;
        contexto = contextos[0];
        Boolean boRet = false;
        String sAppid = contexto.getString(R.string.app_id);
        ConnectivityManager cm = (ConnectivityManager)contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Without an active connection no request is made and the result stays false, so
        // onPostExecute shows nothing.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            try {
                // Example: app_id "abc", version "1.2" and language pt give the base followed by
                // "abc?ver=1.2&lang=PT".
                String sUrl = sUrlBase + sAppid +
                        "?ver=" + Apl.getVersionName(contexto) +
                        "&lang=" + Locale.getDefault().getLanguage().substring(0, 2).toUpperCase();
                URL url = new URL(sUrl);
                URLConnection conn = url.openConnection();
                StringBuffer sb = new StringBuffer("");
                try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a
                        // partly read body is never shown.
                        if (isCancelled()) break;
                        sb.append(inputLine + "\n");
                    }
                }
                xml = sb.toString();
                boRet = true;
            } catch (Exception e) {
                System.err.println(e.toString());
            }
        }
        return boRet;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            AuxXml auxXml = new AuxXml();
            // Expects mensagens to hold alerta and notificacao, each with titulo, mensagem,
            // comando and link, read in that order through the shared cursor. A child placed
            // before the one read just before it is missed. getFirstTag is called again on xmlMens
            // further down because each call replaces the text held by auxXml.
            String xmlMens = auxXml.getFirstTag("mensagens", xml);
            String xmlAlerta = auxXml.getFirstTag("alerta", xmlMens);
            if (!xmlAlerta.equals("")) {
                String titulo = auxXml.getFirstTag("titulo", xmlAlerta);
                String msg = auxXml.getNextTag("mensagem");
                String comando = auxXml.getNextTag("comando");
                final String link = auxXml.getNextTag("link");
                // A message is required; a title alone shows nothing.
                if (!msg.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
                    builder.setInverseBackgroundForced(true);
                    builder.setMessage(msg);
                    if (!titulo.equals("")) builder.setTitle(titulo);
                    // With a link, the positive button is labelled with comando and opens the link
                    // through ACTION_VIEW, while Cancel just closes. Without a link only OK is
                    // offered.
                    if (!link.equals("")) {
                        builder.setPositiveButton(comando, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                viewIntent.setData(Uri.parse(link));
                                contexto.startActivity(viewIntent);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                            }
                        });
                    } else {
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                            }
                        });
                    }
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }

            String xmlNot = auxXml.getFirstTag("notificacao", xmlMens);
            if (!xmlNot.equals("")) {
                try {
                    String titulo = auxXml.getFirstTag("titulo", xmlNot);
                    String msg = auxXml.getNextTag("mensagem");
                    String comando = auxXml.getNextTag("comando");
                    final String link = auxXml.getNextTag("link");
                    if (!msg.equals("")) {

                        // Create the NotificationChannel, but only on API 26+
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            CharSequence name = contexto.getString(R.string.canal_notificacao);
                            int importance = NotificationManager.IMPORTANCE_LOW;
                            // The channel id "geral" must match the one passed to the builder
                            // below.
                            NotificationChannel channel = new NotificationChannel("geral", name, importance);
                            NotificationManager notificationManager = contexto.getSystemService(NotificationManager.class);
                            notificationManager.createNotificationChannel(channel);
                        }

                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(contexto, "geral");
                        mBuilder.setContentText(msg);
                        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
                        mBuilder.setSmallIcon(R.drawable.ic_notificacao);
                        if (!titulo.equals("")) mBuilder.setContentTitle(titulo);
                        // Without a link, an Intent with no action or data becomes the tap target.
                        Intent intent = new Intent();
                        if (!link.equals("")) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(link));
                        }
                        PendingIntent pendingIntent = PendingIntent.getActivity(contexto, 0, intent, 0);
                        mBuilder.setContentIntent(pendingIntent);
                        // The action button, with no icon, fires the same intent as tapping the
                        // notification body.
                        mBuilder.addAction(0, comando, pendingIntent);
                        // The notification is dismissed when tapped.
                        mBuilder.setAutoCancel(true);
                        // The notify call after this uses id 0 for every message, so a newer
                        // notification replaces the previous one.
                        Notification notification = mBuilder.build();
                        ((NotificationManager)contexto.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
                    }
                } catch (Exception e){
                    // A failure while building or posting the notification is only logged; the
                    // alert dialog above is unaffected.
                    System.err.println(e.toString());
                }
            }
        }
    }
}
