/*
 * Stores assets as files under the app's files directory, each data file named by the asset's
 * digest in hex with a companion .acl file listing the app keys allowed to read it. saveAsset
 * merges new owners into the existing list, checkAvailability reports which owners still lack
 * access, and loadAsset returns the bytes with the list. All three are synchronized on the
 * instance, so file reads and writes do not interleave.
 */
package com.google.android.clockwork.node;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.android.clockwork.util.Dumpable;
import com.google.android.clockwork.util.IndentingPrintWriter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps each asset in a file named by its digest, beside a file listing the apps that may read it.
 */
public class PersistentAssetStorage implements AssetStorage, Dumpable {
  private static final String TAG = "PersistentAssetStorage";
  private static final String ACL_SUFFIX = ".acl";

  private final File mDir;

  public PersistentAssetStorage(Context context) {
    mDir = new File(context.getFilesDir(), "clockwork_assets");
    mDir.mkdirs();
  }

  @Override
  public synchronized Set<AppKey> checkAvailability(long ref, AppKey... owners) {
    // Returns the owners not yet granted: with the data file present, owners {A, B} and an ACL of
    // {A} give {B}; with no data file every owner is returned.
    Set<AppKey> newOwners = new HashSet<>(Arrays.asList(owners));
    if (dataFile(ref).exists()) {
      newOwners.removeAll(readAcl(ref));
    }
    return newOwners;
  }

  @Override
  public synchronized Pair<byte[], Set<AppKey>> loadAsset(long ref) {
    File file = dataFile(ref);
    if (!file.exists()) {
      return null;
    }
    try {
      // readAcl logs and keeps what it read so far rather than throwing, so only a data-file
      // failure yields null.
      return Pair.create(readFile(file), readAcl(ref));
    } catch (IOException e) {
      Log.e(TAG, "Cannot read asset " + Long.toHexString(ref), e);
      return null;
    }
  }

  @Override
  public synchronized void saveAsset(long ref, byte[] assetData, AppKey... owners) {
    Set<AppKey> acl = readAcl(ref);
    acl.addAll(Arrays.asList(owners));
    try {
      // A null assetData leaves the data file alone and only widens the ACL.
      if (assetData != null) {
        writeFile(dataFile(ref), assetData);
      }
      try (DataOutputStream out = new DataOutputStream(
          new FileOutputStream(new File(mDir, Long.toHexString(ref) + ACL_SUFFIX)))) {
        out.writeInt(acl.size());
        for (AppKey appKey : acl) {
          out.writeUTF(appKey.packageName);
          out.writeUTF(appKey.signatureDigest);
        }
      }
    } catch (IOException e) {
      Log.e(TAG, "Cannot save asset " + Long.toHexString(ref), e);
    }
  }

  private File dataFile(long ref) {
    // Long.toHexString treats the digest as unsigned, so 255 gives ff and -1 gives
    // ffffffffffffffff.
    return new File(mDir, Long.toHexString(ref));
  }

  /** The apps that may read the asset; a new, mutable set. */
  private Set<AppKey> readAcl(long ref) {
    Set<AppKey> acl = new HashSet<>();
    File file = new File(mDir, Long.toHexString(ref) + ACL_SUFFIX);
    if (file.exists()) {
      try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
        // A count of zero or less yields an empty set.
        for (int i = in.readInt(); i > 0; i--) {
          acl.add(AppKey.of(in.readUTF(), in.readUTF()));
        }
      } catch (IOException e) {
        Log.e(TAG, "Cannot read permissions of asset " + Long.toHexString(ref), e);
      }
    }
    return acl;
  }

  private static byte[] readFile(File file) throws IOException {
    byte[] data = new byte[(int) file.length()];
    try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
      in.readFully(data);
    }
    return data;
  }

  /** Writes through a temporary file, so a reader never sees half an asset. */
  private static void writeFile(File file, byte[] data) throws IOException {
    File tmp = new File(file.getPath() + ".tmp");
    try (FileOutputStream out = new FileOutputStream(tmp)) {
      out.write(data);
    }
    // If the rename fails, the IOException reaches saveAsset's catch, so the ACL is not updated on
    // that call.
    if (!tmp.renameTo(file)) {
      throw new IOException("Cannot rename " + tmp + " to " + file);
    }
  }

  @Override
  public synchronized void dumpState(IndentingPrintWriter ipw, boolean verbose) {
    List<String> digests = new ArrayList<>();
    String[] names = mDir.list();
    for (String name : names == null ? new String[0] : names) {
      // Skips ACL and temporary files so only data files are counted.
      if (!name.endsWith(ACL_SUFFIX) && !name.endsWith(".tmp")) {
        digests.add(name);
      }
    }
    ipw.println("Stored assets: " + digests.size());
    if (verbose) {
      ipw.increaseIndent();
      for (String digest : digests) {
        // parseUnsignedLong undoes the unsigned hex naming, turning ffffffffffffffff back into -1.
        long ref = Long.parseUnsignedLong(digest, 16);
        ipw.println(digest + ", size " + dataFile(ref).length() + ": " + readAcl(ref));
      }
      ipw.decreaseIndent();
    }
  }
}
