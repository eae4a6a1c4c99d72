// Stand-in for firebase-auth: com.google.firebase.auth.PhoneAuthOptions, the options of a phone
// number verification; the tree only holds it and hands it back to FirebaseAuth.
package com.google.firebase.auth;

public class PhoneAuthOptions {
}
