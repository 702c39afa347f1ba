package com.fenlatec.rice.voice.text.defaultsms;

import android.content.Context;

import com.firebase.jobdispatcher.c_2;
import com.firebase.jobdispatcher.e_2;
import com.firebase.jobdispatcher.g_2;
import com.firebase.jobdispatcher.r;
import com.firebase.jobdispatcher.s;
import com.firebase.jobdispatcher.u;
import com.firebase.jobdispatcher.y;
import com.tuogol.kotlinutils.ContextKeeper;

import java.util.Calendar;

public final class DisableDefaultsJob extends s {
    public static final Companion Companion = new Companion();

    @Override
    public boolean onStartJob(r parameters) {
        // Any failure while disabling is swallowed so the job itself never throws.
        try {
            DefaultEnabler.disable(getApplicationContext());
        } catch (Throwable ex) {
            //ignored
        }
        return false;
    }

    public static final void scheduleJob(Context context) {
        Companion.scheduleJob(context);
    }

    @Override
    public boolean onStopJob(r parameters) {
        return false;
    }

    public final static class Companion {
        private Companion() {
        }

        public final void scheduleJob(Context context) {

            // Schedules only while the components are enabled.
            if (DefaultEnabler.isEnabled(context)) {
                Calendar now = Calendar.getInstance();
                // Adds two calendar days, so across a daylight-saving change the gap can be 47 or
                // 49 hours rather than 48.
                now.add(Calendar.DAY_OF_YEAR, 2);
                // The result is epoch seconds; the second value passed below is 10000 seconds,
                // about 2 h 47 min, after the first.
                int seconds = (int) (now.getTimeInMillis() / 1000);
                // Built from ContextKeeper's context; the context argument is used only for the
                // isEnabled check.
                e_2 dispatcher = new e_2((c_2) new g_2(ContextKeeper.Companion.getContext()));

                dispatcher.a(
                        dispatcher.a().a(DisableDefaultsJob.class)
                                .a(DisableDefaultsJob.class.getSimpleName())
                                .a((u) y.a(seconds, seconds + 10000))
                                .b(false)
                                .a(false)
                                .j());
            }
        }
    }
}
