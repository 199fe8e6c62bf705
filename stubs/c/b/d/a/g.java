// Stand-in for the Huawei task API's OnFailureListener (in the shrunk package c.b.d.a beside its
// Task j), not served by the registry.
package c.b.d.a;

public interface g {
    void onFailure(Exception exception);
}
