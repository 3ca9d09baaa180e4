/*
 * Drives MainActivity under Robolectric as a player would: cells imgPos0 to imgPos8 are clicked
 * and read back through the drawable each one shows. posicao sets up boards directly through
 * initJogo and registraDisparo to test the device's reply (calculaJogo), win detection, the
 * end-of-game dialogs and the saved totals. Sounds are checked on the activity's private
 * SoundPool, and settings and totals on the SharedPreferences named by app_id. Menu items are run
 * through the options panel.
 */
package br.com.ixvatra.jogodavelha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The eight winning lines as cell indexes counted in row order from the top left (0 to 8):
     * three rows, three columns and two diagonals.
     */
    private static final String[] LINHAS = {"012", "345", "678", "036", "147", "258", "048", "246"};

    private MainActivity activity;

    @Before
    public void inicia() {
        // No test reaches the message host: the shadowed network is down.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ImageView celula(int pos) {
        // Looks the cell up by resource name, so the layout has to keep the ids imgPos0 to
        // imgPos8.
        return activity.findViewById(activity.getResources().getIdentifier("imgPos" + pos, "id", activity.getPackageName()));
    }

    private int imagem(int pos) {
        // Returns the drawable resource the cell's image was created from, as Robolectric records
        // it; for example, pos_x_p for an X on a normal screen.
        return shadowOf(celula(pos).getDrawable()).getCreatedFromResId();
    }

    private int conta(int drawable) {
        int n = 0;
        for (int pos = 0; pos <= 8; pos++) if (imagem(pos) == drawable) n++;
        return n;
    }

    private void toca(int pos) {
        // There is no looper idle here, because the move and the device's reply are already on the
        // board right after the click.
        celula(pos).performClick();
    }

    private static void clica(View view) {
        view.performClick();
        // Idles the main looper so that work posted by the click, such as dismissing a dialog, has
        // run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View botao(Activity tela, int texto) {
        ArrayList<View> achados = new ArrayList<View>();
        tela.getWindow().getDecorView().findViewsWithText(achados, tela.getString(texto), View.FIND_VIEWS_WITH_TEXT);
        // Throws when no view shows the text.
        return achados.get(0);
    }

    private void menu(int id) {
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
    }

    private void posicao(String xs, String os) {
        activity.initJogo();
        // Digits are cell indexes ('4' gives 4). The marks go straight onto the board cleared by
        // initJogo, and the device does not reply.
        for (char c : xs.toCharArray()) activity.registraDisparo(c - '0', "X");
        for (char c : os.toCharArray()) activity.registraDisparo(c - '0', "O");
    }

    private static Object campo(Object obj, String nome) throws Exception {
        Field f = obj.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(obj);
    }

    private ShadowSoundPool sons() throws Exception {
        return shadowOf((SoundPool)campo(activity, "soundPool"));
    }

    private SharedPreferences prefer() {
        return activity.getSharedPreferences(activity.getString(R.string.app_id), Context.MODE_PRIVATE);
    }

    @Test
    public void iniciaComTabuleiroVazioEBanner() {
        assertTrue(activity.getApplication() instanceof Apl);
        assertEquals(9, conta(R.drawable.pos_vazio_p));
        LinearLayout adView = activity.findViewById(R.id.adView);
        assertEquals(1, adView.getChildCount());
        assertTrue(adView.getChildAt(0) instanceof AdView);
    }

    @Test
    public void jogadaPoeXERespondeComUmO() throws Exception {
        toca(4);
        assertEquals(R.drawable.pos_x_p, imagem(4));
        assertEquals(1, conta(R.drawable.pos_o_p));
        assertEquals(7, conta(R.drawable.pos_vazio_p));
        assertTrue(sons().wasResourcePlayed(R.raw.tic));
        // Touching an occupied cell changes nothing and draws no reply.
        toca(4);
        assertEquals(1, conta(R.drawable.pos_x_p));
        assertEquals(1, conta(R.drawable.pos_o_p));
    }

    @Test
    public void dispositivoCompletaBloqueiaEstendeOuOcupa() {
        // Every case is repeated 20 times, so an answer that varies between calls has to be
        // correct each time.
        for (int i = 0; i < 20; i++) {
            // With O on 0 and 1, O takes 2 to complete the top row instead of blocking X's 3-4-5.
            posicao("34", "01");
            assertEquals(2, activity.calculaJogo());
            // X on 0 and 1 threatens 2, so O blocks there.
            posicao("01", "4");
            assertEquals(2, activity.calculaJogo());
            posicao("0", "4");
            assertTrue("126357".indexOf((char)('0' + activity.calculaJogo())) >= 0);
        }
        posicao("02378", "1456");
        // A full board gives -1.
        assertEquals(-1, activity.calculaJogo());
        activity.initJogo();
        for (int i = 0; i <= 7; i++) activity.registraDisparo(i, "XOXXOOOX".substring(i, i + 1));
        // With cells 0 to 7 filled, 8 is the only answer.
        assertEquals(8, activity.calculaJogo());
    }

    @Test
    public void verificaGanhadorAchaQualquerLinha() {
        for (String linha : LINHAS) {
            posicao(linha, "");
            assertTrue(linha, activity.verificaGanhador('X'));
            assertFalse(linha, activity.verificaGanhador('O'));
        }
        // A full board with no complete line (X on 0, 2, 3, 7, 8 and O on 1, 4, 5, 6) is the draw
        // used further down.
        posicao("02378", "1456");
        assertFalse(activity.verificaGanhador('X'));
        assertFalse(activity.verificaGanhador('O'));
    }

    /**
     * Sets up the position, clears the recorded sounds and plays toque. It then checks the end
     * dialog's message and its OK and new-game buttons, that the named total is 1, and that the
     * matching sound played.
     */
    private AlertDialog fimDeJogo(String xs, String os, int toque, int mensagem, String total, int som) throws Exception {
        posicao(xs, os);
        sons().clearPlayed();
        toca(toque);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(mensagem), shadowOf(dialogo).getMessage());
        assertEquals(activity.getString(R.string.ok), dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(activity.getString(R.string.novo_jogo), dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals(1, prefer().getLong(total, 0));
        assertTrue(sons().wasResourcePlayed(som));
        return dialogo;
    }

    @Test
    public void fimDeJogoContaTravaEOferecerNovoJogo() throws Exception {
        // From X on 0 and O on 3 and 4, playing 7 lets O complete 3-4-5. The second case fills the
        // board as a draw, and the third gives X the top row. Each total has its own key, so each
        // one ends at 1.
        fimDeJogo("0", "34", 7, R.string.perdeu, "totDerrota", R.raw.perdeu).dismiss();
        fimDeJogo("0237", "1456", 8, R.string.fim_de_jogo, "totEmpate", R.raw.empate).dismiss();
        AlertDialog dialogo = fimDeJogo("01", "34", 2, R.string.ganhou, "totVitoria", R.raw.ganhou);
        // Once the game has ended the board ignores touches, until the dialog's new-game button
        // clears it.
        toca(8);
        assertEquals(R.drawable.pos_vazio_p, imagem(8));
        clica(dialogo.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(9, conta(R.drawable.pos_vazio_p));
        assertTrue(sons().wasResourcePlayed(R.raw.tic));
    }

    @Test
    public void novoJogoLimpaETocaEMostraIntersticial() throws Exception {
        toca(4);
        View novoJogo = botao(activity, R.string.novo_jogo);
        clica(novoJogo);
        assertEquals(9, conta(R.drawable.pos_vazio_p));
        assertTrue(sons().wasResourcePlayed(R.raw.tic));
        // InterstitialAd.show puts up a toast, so the toast count is the number of ads shown: one
        // on the first new game, none on the next five, and another on the seventh.
        assertEquals(1, ShadowToast.shownToastCount());
        for (int i = 0; i < 5; i++) clica(novoJogo);
        assertEquals(1, ShadowToast.shownToastCount());
        clica(novoJogo);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void somDesligadoNaoTocaEFicaSalvo() throws Exception {
        // The sound item turns sound off and saves bSom. The activity built again reads it and
        // stays silent; from then on sons() reads the new activity's pool.
        menu(R.id.menu_som);
        assertFalse(prefer().getBoolean("bSom", true));
        toca(4);
        clica(botao(activity, R.string.novo_jogo));
        assertFalse(sons().wasResourcePlayed(R.raw.tic));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        toca(4);
        assertFalse(sons().wasResourcePlayed(R.raw.tic));
    }

    @Test
    public void estatisticaMostraTotaisEZera() {
        posicao("01", "34");
        toca(2);
        menu(R.id.menu_estatistica);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EstatisticaActivity.class.getName(), intent.getComponent().getClassName());
        EstatisticaActivity estat = Robolectric.buildActivity(EstatisticaActivity.class, intent).setup().get();
        TextView txtVitoria = estat.findViewById(R.id.txtVitoria);
        assertEquals("1", txtVitoria.getText().toString());
        assertEquals("0", ((TextView)estat.findViewById(R.id.txtDerrota)).getText().toString());
        clica(botao(estat, R.string.zerar));
        assertEquals("0", txtVitoria.getText().toString());
        // The default of -1 shows that the key was written as 0 and not removed.
        assertEquals(0, prefer().getLong("totVitoria", -1));
    }

    @Test
    public void compartilhaLinkDaLoja() {
        menu(R.id.menu_compartilhar);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("https://market.android.com/details?id=br.com.ixvatra.jogodavelha", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sobreMostraNomeEVersao() {
        menu(R.id.menu_sobre);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SobreActivity sobre = Robolectric.buildActivity(SobreActivity.class, intent).setup().get();
        assertEquals("1.0", ((TextView)sobre.findViewById(R.id.txtVersao)).getText().toString());
        assertNotNull(botao(sobre, R.string.app_name));
    }

    @Test
    public void voltarPerguntaECancelarMantemOJogo() {
        toca(4);
        // Back asks for confirmation; cancelling closes the dialog, keeps the activity running and
        // leaves the board unchanged.
        activity.onBackPressed();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.confirma_saida), shadowOf(dialogo).getMessage());
        assertEquals(activity.getString(R.string.ok), dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        clica(dialogo.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialogo.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(R.drawable.pos_x_p, imagem(4));
    }

    @Test
    @Config(qualifiers = "large")
    public void telaGrandeUsaImagensG() {
        toca(4);
        assertEquals(R.drawable.pos_x_g, imagem(4));
        assertEquals(7, conta(R.drawable.pos_vazio_g));
    }
}
