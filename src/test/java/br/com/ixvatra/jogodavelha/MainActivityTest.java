package br.com.ixvatra.jogodavelha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;


import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void inicia() {
        // No test reaches the message host: the shadowed network is down.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private int imagem(int pos) {
        ImageView img = activity.findViewById(activity.getResources().getIdentifier("imgPos" + pos, "id", activity.getPackageName()));
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void iniciaComTabuleiroVazioEBanner() {
        assertTrue(activity.getApplication() instanceof Apl);
        for (int pos = 0; pos <= 8; pos++) assertEquals(R.drawable.pos_vazio_p, imagem(pos));
        LinearLayout adView = activity.findViewById(R.id.adView);
        assertEquals(1, adView.getChildCount());
        assertTrue(adView.getChildAt(0) instanceof AdView);
    }
}
