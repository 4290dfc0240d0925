/*
 * Creates, on first use, one session store and the home and branding repositories built on it,
 * shared by every screen that reaches the App.
 */
package com.dalnetec.isptv

import android.app.Application
import com.dalnetec.isptv.data.BrandingRepository
import com.dalnetec.isptv.data.SessionStore
import com.dalnetec.isptv.data.home.HomeRepository

class App : Application() {
    val sessionStore by lazy { SessionStore(this) }
    val homeRepository by lazy { HomeRepository(sessionStore) }
    val brandingRepository by lazy { BrandingRepository(sessionStore) }
}
