/*
 * The four outcomes of a wallet operation, each with its own callback.
 */
package vn.com.quadeno.so6wallet;

public interface SO6WalletListener {
    void onWalletSuccess();

    void onWalletFailure();

    void onWalletCancelled();

    void onWalletProcessing();
}
