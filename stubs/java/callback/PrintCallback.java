// Stand-in for the printer SDK's task callback: the result of a connect, disconnect or send.
package callback;

public interface PrintCallback {
    void onSuccess();

    void onFailure();
}
