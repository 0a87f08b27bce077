// Stand-in for the Play APK expansion zip library's ZipResourceFile, read with commons-compress.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/** An open expansion (obb) zip file; it stays open for the object's life. */
public class ZipResourceFile
{
	/** One entry of the zip's central directory. */
	public static final class ZipEntryRO
	{
		public String mFileName;
		public long mCRC32;
		public long mCompressedLength;
		public long mUncompressedLength;
		private final String zipFileName;

		ZipEntryRO(String zipFileName, ZipArchiveEntry e)
		{
			this.zipFileName = zipFileName;
			mFileName = e.getName();
			mCRC32 = e.getCrc();
			mCompressedLength = e.getCompressedSize();
			mUncompressedLength = e.getSize();
		}

		public String getZipFileName()
		{
			return zipFileName;
		}
	}

	private final String zipFileName;
	private final ZipFile zip;

	public ZipResourceFile(String zipFileName) throws IOException
	{
		this.zipFileName = zipFileName;
		zip = ZipFile.builder().setFile(zipFileName).get();
	}

	public ZipEntryRO[] getAllEntries()
	{
		ArrayList<ZipEntryRO> list = new ArrayList<ZipEntryRO>();
		for (ZipArchiveEntry e : Collections.list(zip.getEntries()))
			list.add(new ZipEntryRO(zipFileName, e));
		return list.toArray(new ZipEntryRO[0]);
	}

	/** The entry's uncompressed bytes, or null if there is no such entry. */
	public InputStream getInputStream(String assetPath) throws IOException
	{
		ZipArchiveEntry e = zip.getEntry(assetPath);
		return e == null ? null : zip.getInputStream(e);
	}

	/** A descriptor over a stored entry's bytes inside the zip file; null for a missing or compressed entry. */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath)
	{
		ZipArchiveEntry e = zip.getEntry(assetPath);
		if (e == null || e.getMethod() != ZipEntry.STORED)
			return null;
		try
		{
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(zipFileName), ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, e.getDataOffset(), e.getSize());
		}
		catch (IOException ex)
		{
			return null;
		}
	}
}
