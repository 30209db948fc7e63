package org.emdev.ui.g;

import android.os.AsyncTask;

public abstract class a_2<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
