package com.cyrotec.app.mass.interfaces;

/**
 * The view of the verification-code countdown that IPhoneNumberManager.countDownVerification runs.
 */
public interface ICountDownUI {
    /**
     * Called on each step with what is left of the count.
     */
    void onTick(long countDown);

    /**
     * Called once when the count reaches zero.
     */
    void onFinish();
}
