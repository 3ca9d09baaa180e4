/*
 * Tic-tac-toe in which the player taps cells to place X and the device answers with O. The board
 * is the nine-character string tabela. ordRac holds the eight winning lines in an order drawn anew
 * each game, and both verificaGanhador and calculaJogo scan lines in that order, so the device's
 * choice among equal moves varies between games. disparo drives each turn, bloqueado blocks taps
 * once a game ends, and results are counted in shared preferences.
 */
package br.com.ixvatra.jogodavelha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.util.Random;

public class MainActivity extends Activity {

    /**
     * Cells 0 to 8, row by row: ' ' is empty, 'X' the player and 'O' the device.
     */
    private String tabela;
    /**
     * 24 digits forming eight cell triples, built by ordemRaciocinio.
     */
    private String ordRac;
    private String combs;
    private boolean bloqueado;
    private boolean bSom;
    private boolean bDispLarge;
    private SoundPool soundPool;
    private int somTic;
    private int somEmpate;
    private int somGanhou;
    private int somPerdeu;
    private SharedPreferences prefer;
    private AdsMob adsMob;
    private int contAd;
    BuscaMensagens buscaMens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ImageView img = (ImageView)findViewById(R.id.imgBarra0);
        String tag = (String)img.getTag();
        // The tag of imgBarra0 in the inflated layout selects the large or small cell drawables
        // that atualizaDisplay uses.
        bDispLarge = tag.equals("large");
        adsMob = new AdsMob(this);
        adsMob.initApp();
        adsMob.initBanner();
        adsMob.initIntersticial();
        // Starting at 1 makes the first novoJogo show an interstitial; the counter then resets to
        // 6, so every sixth new game shows one.
        contAd = 1;
        buscaMens = new BuscaMensagens(this);
        prefer = getSharedPreferences(getString(R.string.app_id), Context.MODE_PRIVATE);
        bSom = prefer.getBoolean("bSom", true);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        somTic = soundPool.load(this, R.raw.tic, 1);
        somEmpate = soundPool.load(this, R.raw.empate, 1);
        somGanhou = soundPool.load(this, R.raw.ganhou, 1);
        somPerdeu = soundPool.load(this, R.raw.perdeu, 1);
        initJogo();
    }

    public void selNovoJogo(View v) {
        novoJogo();
    }

    public void novoJogo() {
        initJogo();
        if (bSom) soundPool.play(somTic, 1, 1, 0, 0, 1);
        contAd--;
        if (contAd <= 0) {
            contAd = 6;
            adsMob.showIntersticial();
        }
    }

    public void initJogo() {
        ordRac = ordemRaciocinio();
        // Patterns read three characters at a time by calculaJogo. Patterns 0 to 2 are two O and
        // one empty (win), 3 to 5 are two X and one empty (block), and 6 to 8 are one O and two
        // empty.
        combs = " OOO OOO  XXX XXX   O O O    X X X  ";
        tabela = "         ";
        bloqueado = false;
        atualizaDisplay();
    }

    public String ordemRaciocinio() {

        // Rows 012, 345 and 678, columns 036, 147 and 258, and diagonals 048 and 642. The order
        // inside a triple decides which empty cell is taken first.
        boolean usou[] = new boolean[8];
        String posUso[] = new String[8];
        posUso[0] = "012";
        posUso[1] = "678";
        posUso[2] = "036";
        posUso[3] = "258";
        posUso[4] = "048";
        posUso[5] = "642";
        posUso[6] = "345";
        posUso[7] = "147";

        Random random = new Random();
        int idx, nr;
        String ord = "";
        for (idx = 0; idx <= 7; idx++) usou[idx] = false;
        // Draws seven distinct triples by redrawing indexes already used, then the next loop
        // appends the one left, giving a random order of all eight.
        for (idx = 0; idx <= 6; idx++) {
            do {
                nr = random.nextInt(8);
            } while (usou[nr]);
            usou[nr] = true;
            ord += posUso[nr];
        }
        for (idx = 0; idx <= 7; idx++) if (!usou[idx]) { ord += posUso[idx]; break; } // pega posição que não sorteou.
        return ord;
    }

    public void disparo(View view) {
        String txt = (String)view.getTag();
        // The view's tag holds its cell index, 0 to 8.
        int index = Integer.parseInt(txt, 10);
        if (bloqueado) return;
        if (tabela.charAt(index) != ' ') return;
        int somDisparo = somTic;
        registraDisparo(index, "X");
        atualizaDisplay();
        if (verificaGanhador('X')) {
            somDisparo = somGanhou;
            incTotaliz("totVitoria");
            alertaFimJogo(getResources().getString(R.string.ganhou));
            bloqueado = true;
        } else {
            // X makes the 1st, 3rd, 5th, 7th and 9th moves, so the board fills on an X move.
            // calculaJogo then finds no empty cell and returns -1, and the full-board check
            // reports a draw.
            int i = calculaJogo();
            if (i >= 0) {
                registraDisparo(i, "O");
                atualizaDisplay();
                if (verificaGanhador('O')) {
                    somDisparo = somPerdeu;
                    incTotaliz("totDerrota");
                    alertaFimJogo(getResources().getString(R.string.perdeu));
                    bloqueado = true;
                }
            } else if (tabela.indexOf(' ') == -1) {
                somDisparo = somEmpate;
                incTotaliz("totEmpate");
                alertaFimJogo(getResources().getString(R.string.fim_de_jogo));
                bloqueado = true;
            }
        }
        // One sound per tap: the tick, replaced by the win, loss or draw sound when the game ends.
        if (bSom && somDisparo > 0) soundPool.play(somDisparo, 1, 1, 0, 0, 1);
    }

    private void alertaFimJogo(String sMens) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setInverseBackgroundForced(true);
        builder.setMessage(sMens);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int i) { }});
        // The negative button starts a new game, which also counts toward the interstitial.
        builder.setNegativeButton(R.string.novo_jogo, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int i) {novoJogo();}});
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void incTotaliz(String sNome) {
        // Missing counters start from 0, and commit writes before returning.
        long l = prefer.getLong(sNome, 0);
        l++;
        SharedPreferences.Editor editor = prefer.edit();
        editor.putLong(sNome, l);
        editor.commit();
    }

    public void registraDisparo(int index, String let) {
        // Writes only into an empty cell; an occupied index leaves the board unchanged.
        if (tabela.charAt(index) == ' ') {
            String novoTab = "";
            if (index > 0) novoTab = tabela.substring(0, index);
            novoTab += let;
            if (index < 8) novoTab = novoTab + tabela.substring(index + 1);
            tabela = novoTab;
        }
    }

    public void atualizaDisplay() {
        String strId;
        for (int x = 0; x <= 8; x++) {
            strId = "imgPos" + String.valueOf(x);
            // Cell views are found by name, imgPos0 to imgPos8, matching the tabela indexes.
            int id = getResources().getIdentifier(strId, "id", getPackageName());
            ImageView imgPos = (ImageView)findViewById(id);
            if (bDispLarge) {
                switch (tabela.charAt(x)) {
                    case 'X': imgPos.setImageResource(R.drawable.pos_x_g); break;
                    case 'O': imgPos.setImageResource(R.drawable.pos_o_g); break;
                    default: imgPos.setImageResource(R.drawable.pos_vazio_g); break;
                }
            } else {
                switch (tabela.charAt(x)) {
                    case 'X': imgPos.setImageResource(R.drawable.pos_x_p); break;
                    case 'O': imgPos.setImageResource(R.drawable.pos_o_p); break;
                    default: imgPos.setImageResource(R.drawable.pos_vazio_p); break;
                }
            }
        }
    }

    public boolean verificaGanhador(char let) {
        int y, x, idx;
        for (y = 0; y <= 7; y++) {
            for (x = 0; x <= 2; x++) {
                idx = y * 3 + x;
                String sIdx = String.valueOf(ordRac.charAt(idx));
                // The inner loop breaks on the first cell not holding let, so x passes 2 only when
                // all three cells of the triple match.
                if (tabela.charAt(Integer.parseInt(sIdx, 10)) != let) break;
            }
            if (x > 2) return true;
        }
        return false;
    }

    public int calculaJogo() {
        int x, y, z, ind;
        String strComb, strVet;
        // procura o ponto para ganhar ou defender.
        for (y = 0; y <= 8; y++) {
            for (x = 0; x <= 7; x++) {
                strVet = "";
                ind = -1;
                for (z = 0; z <= 2; z++) {
                    int idx = x * 3 + z;
                    String sIdx = String.valueOf(ordRac.charAt(idx));
                    int i = Integer.parseInt(sIdx, 10);
                    char cz = tabela.charAt(i);
                    if ((cz == ' ') && (ind < 0)) ind = i;
                    strVet += String.valueOf(cz);
                }
                strComb = combs.substring(y * 3, y * 3 + 3);
                if (strComb.equals(strVet)) return ind;
            }
        }
        // procura qualquer posicao vazia.
        for (x = 0; x <= 7; x++) {
            for (z = 0; z <= 2; z++) {
                int idx = x * 3 + z;
                String sIdx = String.valueOf(ordRac.charAt(idx));
                int i = Integer.parseInt(sIdx, 10);
                if (tabela.charAt(i) == ' ') return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_som);
        // Keeps the checkbox in step with bSom, which the menu handler below also changes.
        item.setChecked(bSom);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_estatistica:
                Intent itEstatistica = new Intent(this, EstatisticaActivity.class);
                startActivity(itEstatistica);
                return true;
            case R.id.menu_som:
                // The new state is the inverse of the item's check state, and it is saved so it
                // survives restarts.
                bSom = !item.isChecked();
                item.setChecked(bSom);
                SharedPreferences.Editor editor = prefer.edit();
                editor.putBoolean("bSom", bSom);
                editor.commit();
                return true;
            case R.id.menu_compartilhar:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a store link built from app_id as plain text.
                String sSite = "https://market.android.com/details?id=br.com.ixvatra." + getString(R.string.app_id);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sSite);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;
            case R.id.menu_sobre:
                Intent itSobre = new Intent(this, SobreActivity.class);
                startActivity(itSobre);
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirma_saida));
        // Confirming ends the whole process with System.exit, not just this activity.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int i) {System.exit(0);}});
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int i) {}});
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Cancels the message download and frees the loaded sounds.
        buscaMens.finaliza();
        soundPool.release();
        super.onDestroy();
    }
}
