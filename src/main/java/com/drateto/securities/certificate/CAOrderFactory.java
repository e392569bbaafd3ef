/*
 * Maps each certificate authority type to a newly created order object: FSCA, TWCA and CHTCA each
 * get their own implementation.
 */
package com.drateto.securities.certificate;

public class CAOrderFactory {

    public static ICAOrder create(ICACallBack.CAType caType) {
        // A null caType throws NullPointerException at the switch; every enum value is matched
        // below.
        ICAOrder caOrder = null;
        switch (caType) {
            case FSCA:
                caOrder = new CertificateOrder();
                break;
            case TWCA:
                caOrder = new CertificateOrder2();
                break;
            case CHTCA:
                caOrder = new CaOrderHandler();
                break;
        }
        return caOrder;
    }
}
