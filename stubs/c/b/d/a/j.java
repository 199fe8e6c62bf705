// Stand-in for the Huawei task API's Task (shrunk name c.b.d.a.j), which is not served by the
// registry. A task here is created complete; listeners run on the main thread, also when they are
// added after completion.
package c.b.d.a;

import android.os.Handler;
import android.os.Looper;

public class j<TResult> {

    private final TResult result;
    private final Exception exception;

    private j(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A task that has completed with the given result. */
    public static <T> j<T> forResult(T result) {
        return new j<>(result, null);
    }

    /** A task that has failed with the given exception. */
    public static <T> j<T> forException(Exception exception) {
        return new j<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; a failed task throws its failure, wrapped. */
    public TResult getResult() {
        if (exception != null)
            throw new IllegalStateException(exception);
        return result;
    }

    public j<TResult> addOnSuccessListener(final h<TResult> listener) {
        if (isSuccessful())
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        return this;
    }

    public j<TResult> addOnFailureListener(final g listener) {
        if (!isSuccessful())
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(exception);
                }
            });
        return this;
    }

    public j<TResult> addOnCompleteListener(final f_2<TResult> listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(j.this);
            }
        });
        return this;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
