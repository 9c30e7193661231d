// Stand-in for FirebaseDatabase (short names as MyMainActivity calls them): a() is
// getInstance(), b() is getReference() to the root. No database service here: the tree is read
// locally from the JSON file DATABASE_FILE in the app's files directory (context from FirebaseApp).
package com.google.firebase.b;

import java.io.File;

import com.google.firebase.FirebaseApp;

public class f_2 {

    public static final String DATABASE_FILE = "firebase_database.json";

    private static f_2 instance;

    public static f_2 a() {
        if (instance == null) {
            instance = new f_2();
        }
        return instance;
    }

    public d_2 b() {
        return new d_2(new File(FirebaseApp.getApplicationContext().getFilesDir(), DATABASE_FILE), "");
    }
}
