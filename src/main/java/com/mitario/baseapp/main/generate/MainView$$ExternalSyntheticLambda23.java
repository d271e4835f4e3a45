/*
 * A Runnable that stores a MainView, two ints, a GameSettings and a Random when created and, when
 * run, passes the four values in order to a MainView method.
 */
package com.mitario.baseapp.main.generate;

import com.mitario.baseapp.api.GameSettings;

import java.util.Random;

public final /* synthetic */ class MainView$$ExternalSyntheticLambda23 implements Runnable {
    public final /* synthetic */ MainView f$0;
    public final /* synthetic */ int f$1;
    public final /* synthetic */ int f$2;
    public final /* synthetic */ GameSettings f$3;
    public final /* synthetic */ Random f$4;

    public /* synthetic */ MainView$$ExternalSyntheticLambda23(MainView mainView, int i, int i2, GameSettings gameSettings, Random random) {
        this.f$0 = mainView;
        this.f$1 = i;
        this.f$2 = i2;
        this.f$3 = gameSettings;
        this.f$4 = random;
    }

    @Override
    public final void run() {
        // The values are passed in the order they were given to the constructor.
        this.f$0._lambda$createMagic$15$com_mitario_baseapp_main_generate_MainView(this.f$1, this.f$2, this.f$3, this.f$4);
    }
}
