// Stand-in for the Huawei task API's OnCompleteListener (shrunk name c.b.d.a.f_2), not served by
// the registry.
package c.b.d.a;

public interface f_2<TResult> {
    void onComplete(j<TResult> task);
}
