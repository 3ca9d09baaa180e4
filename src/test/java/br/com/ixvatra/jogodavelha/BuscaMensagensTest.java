/*
 * Checks MainActivity's startup message fetch end to end. Each test points BuscaMensagens at a
 * local ServidorMensagens, publishes a messages XML under the app id "jogodavelha", builds the
 * activity and lets its AsyncTask run. An alerta becomes a dialog and a notificacao becomes a
 * system notification, and each link is opened with ACTION_VIEW. The task is not started again by
 * a second activity, and it shows nothing once its activity has been recreated.
 */
package br.com.ixvatra.jogodavelha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import mensagens.ServidorMensagens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BuscaMensagensTest {

    private ServidorMensagens servidor;

    /**
     * sUrlBase is a private static, so it is set by reflection; this has to happen before any
     * activity is built, because setup already starts the task.
     */
    @Before
    public void inicia() throws Exception {
        servidor = new ServidorMensagens();
        Field f = BuscaMensagens.class.getDeclaredField("sUrlBase");
        f.setAccessible(true);
        f.set(null, servidor.getUrlBase());
    }

    @After
    public void para() {
        servidor.para();
    }

    private MainActivity iniciaCom(String xml) throws Exception {
        servidor.publica("jogodavelha", xml);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fetch runs on a background thread and its result arrives on the main looper, so the
        // loop alternates idling the looper with a short sleep until the task is FINISHED. After
        // 10 seconds it simply returns and leaves the assertions to fail.
        long limite = System.currentTimeMillis() + 10000;
        while (activity.buscaMens.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void mostraAlertaENotificacaoUmaVezPorProcesso() throws Exception {
        MainActivity activity = iniciaCom("<mensagens>\n"
                + "<alerta><titulo>Novidade</titulo><mensagem>Nova fase</mensagem><comando>Ver</comando><link>https://site.example/a</link></alerta>\n"
                + "<notificacao><titulo>Aviso</titulo><mensagem>Texto longo</mensagem><comando>Abrir</comando><link>https://site.example/n</link></notificacao>\n"
                + "</mensagens>");
        // The query carries the app version and the language, here version 1.0 and English.
        assertEquals("ver=1.0&lang=EN", servidor.getUltimaConsulta());

        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Novidade", shadowOf(dialogo).getTitle());
        assertEquals("Nova fase", shadowOf(dialogo).getMessage());
        // When a link is present the dialog gets a cancel button, and its positive button starts
        // an ACTION_VIEW intent for that link.
        assertEquals(activity.getString(R.string.cancel), dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ver = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("https://site.example/a", ver.getDataString());

        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // The notificacao fields map onto the posted notification: titulo becomes the title,
        // mensagem the big text, comando the single action and link the content intent.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("geral", n.getChannelId());
        assertEquals("Aviso", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Texto longo", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.ic_notificacao, n.getSmallIcon().getResId());
        assertEquals("Abrir", n.actions[0].title);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("https://site.example/n", shadowOf(n.contentIntent).getSavedIntent().getDataString());

        // A second activity in the same process gets a task that stays PENDING, so the messages
        // are shown only once.
        MainActivity segunda = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(AsyncTask.Status.PENDING, segunda.buscaMens.getStatus());
    }

    @Test
    public void alertaSemLinkSoTemOkENotificacaoVaziaNaoAparece() throws Exception {
        // An empty link leaves only an OK button, and an empty mensagem keeps the notification
        // from being posted.
        MainActivity activity = iniciaCom("<mensagens><alerta><titulo>T</titulo><mensagem>Oi</mensagem><comando></comando><link></link></alerta>"
                + "<notificacao><titulo>T</titulo><mensagem></mensagem><comando></comando><link></link></notificacao></mensagens>");
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oi", shadowOf(dialogo).getMessage());
        assertEquals(activity.getString(R.string.ok), dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(View.GONE, dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void respostaDepoisDeGirarATelaNaoMostraNada() throws Exception {
        servidor.publica("jogodavelha", "<mensagens><alerta><titulo>T</titulo><mensagem>Oi</mensagem><comando></comando><link></link></alerta></mensagens>");
        // The paused executor holds the background work until runAll, so the fetch finishes while
        // its result is still queued on the main looper. recreate then destroys the first
        // activity, which cancels the task, and idling afterwards must deliver nothing. busca is
        // taken before recreate because the new activity holds its own task.
        PausedExecutorService fundo = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fundo);
        ActivityController<MainActivity> tela = Robolectric.buildActivity(MainActivity.class).setup();
        BuscaMensagens busca = tela.get().buscaMens;
        fundo.runAll();
        tela.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(busca.isCancelled());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
