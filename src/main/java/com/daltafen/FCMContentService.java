/*
 * An empty subclass of FirebaseInstanceIdService that adds no behavior of its own.
 */
package com.daltafen;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMContentService extends FirebaseInstanceIdService {
    public FCMContentService() {
    }
}
