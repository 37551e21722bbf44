/*
 * Produces a stable account ID that starts with "android-" and saves it through PrefManager.
 * getOrCreate first tries to derive the ID from an account on the device, which needs the
 * GET_ACCOUNTS permission. If that yields nothing, it reuses a stored ID with the prefix, and only
 * as a last resort it generates a random UUID. A derived ID overwrites the stored one on every
 * call, so granting the permission later replaces a random ID with the account-based one.
 */
package ru.zennonex.heritagex.app.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

public final class AccountIdentity {

    private static final String PREFIX = "android-";

    private AccountIdentity() {
    }

    public static boolean hasAccountsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getOrCreate(Context context) {
        PrefManager prefs = new PrefManager(context);
        String fromAccount = resolveFromDeviceAccounts(context);
        if (fromAccount != null) {
            prefs.setAccountId(fromAccount);
            return fromAccount;
        }
        String stored = prefs.getAccountId();
        // A stored value without the prefix is not reused and is overwritten by a fresh random ID
        // below.
        if (stored != null && stored.startsWith(PREFIX)) {
            return stored;
        }
        String generated = PREFIX + UUID.randomUUID();
        prefs.setAccountId(generated);
        return generated;
    }

    private static String resolveFromDeviceAccounts(Context context) {
        if (!hasAccountsPermission(context)) {
            return null;
        }
        try {
            AccountManager manager = AccountManager.get(context);
            // Google accounts are preferred, and accounts of any type are used only when no Google
            // account exists.
            Account[] accounts = manager.getAccountsByType("com.google");
            if (accounts.length == 0) {
                accounts = manager.getAccounts();
            }
            if (accounts.length == 0) {
                return null;
            }
            // Sorting by lowercase name makes the choice independent of the order AccountManager
            // returns, so the same set of accounts always gives the same ID.
            Arrays.sort(accounts, Comparator.comparing(candidate -> candidate.name == null ? "" : candidate.name.toLowerCase()));
            Account account = accounts[0];
            String source = account.type + ":" + account.name.toLowerCase();
            // nameUUIDFromBytes builds a type 3 name-based UUID, so the same type and name always
            // hash to the same ID. For example, "com.google:name" always yields the same
            // "android-" UUID.
            UUID uuid = UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8));
            return PREFIX + uuid;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
