// Stand-in for the Huawei task API's OnSuccessListener (shrunk name c.b.d.a.h), not served by the
// registry.
package c.b.d.a;

public interface h<TResult> {
    void onSuccess(TResult result);
}
