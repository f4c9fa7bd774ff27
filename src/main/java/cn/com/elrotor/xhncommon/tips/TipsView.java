/*
 * Contract for showing and hiding the loading, failed and empty tip states over a view;
 * TipsController implements it.
 */
package cn.com.elrotor.xhncommon.tips;

public interface TipsView {
    void setTopMargin(int topMargin);

    void showLoading(boolean running);

    void showLoadingFailed(boolean sticky, String msg);

    void hideEmpty();

    void showEmpty();

    void showEmpty(int iconRes);

    void hideLoading();

    void hideLoadingFailed();

    void showStatus(boolean loading, int status, String errorMsg);
}
