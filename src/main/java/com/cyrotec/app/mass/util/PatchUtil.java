/*
 * Builds and applies file-level patches. A PatchUtil instance starts with an empty patch file.
 * Each makePatch or makeDel call adds a PatchEntity to patchEntities, and for changed or new files
 * it also appends a bsdiff delta or the whole file, recording where those bytes start and how long
 * they are. applyPatch reads a file laid out as a 4-byte header size, a JSON header listing the
 * entities, and then the data. It replays each entity against a target directory: it creates
 * directories or files, deletes paths, or rebuilds a file with bspatch and then checks the
 * result's MD5.
 */
package com.cyrotec.app.mass.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class PatchUtil {

	/**
	 * Gson matches these constants by name when it reads the header. An unmatched name therefore
	 * leaves the action unmatched, and applyPatch then throws IllegalArgumentException.
	 */
	public enum ACTION {
		ACTION_DEL, ACTION_ADD, ACTION_PATCH
	};

	public ArrayList<PatchEntity> patchEntities;
	public File patchFile;

	/**
	 * The path needs a parent directory; a bare file name such as "patch.bin" throws. Any existing
	 * file is deleted and recreated empty, so recorded offsets start at 0 for each new instance.
	 */
	public PatchUtil(String path) throws IOException {

		patchFile = new File(path);
		patchEntities = new ArrayList<PatchEntity>();

		// prepare patch file
		if (patchFile.getParentFile() == null){
			throw new IOException("patchfile path might has err:"+path);
		}
		if (!patchFile.getParentFile().exists())
			new File(patchFile.getParent()).mkdirs();
		if (patchFile.exists())
			patchFile.delete();
		patchFile.createNewFile();
	}

	/**
	 * The old and new paths are joined to relativeFilePath without a separator, so one of them
	 * must supply it. The temporary diff file sits next to the patch file and is recreated on each
	 * call.
	 */
	public void makePatch(String oldPath, String newPath, String relativeFilePath)
			throws IOException, InterruptedException {

		File diffFile = new File(patchFile.getParent() + File.separator + "file_diff_temp");

		if (diffFile.exists()){
			diffFile.delete();
		}
		diffFile.createNewFile();

		// diff操作
		System.out.println("diff between " + oldPath + relativeFilePath + " AND "+ newPath + relativeFilePath);
		FileDiffer.bsdiff(oldPath + relativeFilePath, newPath + relativeFilePath, diffFile.getAbsolutePath());

		// 构造 patchEntity类
		PatchEntity patchEntity = new PatchEntity();
		patchEntity.action = ACTION.ACTION_PATCH;
		// The start offset is taken before appending, so it points at the first byte of this
		// delta. applyPatch adds 4 + headSize to it when seeking.
		patchEntity.start = patchFile.length();
		patchEntity.length = diffFile.length();
		patchEntity.name = relativeFilePath;
		// The MD5 recorded here is of the new file, so that applyPatch can verify the file it
		// rebuilds.
		patchEntity.md5String = ZpathMD5Util.getFileMD5String(new File(newPath + relativeFilePath));

		// 补丁文件添加数据,并更新patch实体的起始长度和逻辑长度
		System.out.println("add diff to patch ,size:" + patchEntity.length + "bytes");

		// append diffFile to patchFile
		appendFileToPatch(diffFile);

		System.out.println("add diff complete");
		System.out.println("");

		patchEntities.add(patchEntity);
		diffFile.delete();
	}

	/**
	 * A directory is recorded with start 0 and length 0, which is the marker applyPatch uses to
	 * run mkdirs. A regular file is appended whole. A path that is neither a file nor a directory
	 * is ignored.
	 */
	public void makePatch(File targetFile, String relativeFilePath) throws IOException {

		if (targetFile != null && targetFile.isDirectory()) {

			PatchEntity patchEntity = new PatchEntity();
			patchEntity.action = ACTION.ACTION_ADD;
			patchEntity.start = 0; // file offset in patchfile
			patchEntity.length = 0; // file length
			patchEntity.name = relativeFilePath;
			patchEntity.md5String = ""; // new file md5 string

			patchEntities.add(patchEntity);

		} else if (targetFile.isFile()) {
			// record new Entity
			PatchEntity patchEntity = new PatchEntity();
			patchEntity.action = ACTION.ACTION_ADD;
			patchEntity.start = patchFile.length(); // file offset in patchfile
			patchEntity.length = targetFile.length(); // file length
			patchEntity.name = relativeFilePath;
			patchEntity.md5String = ZpathMD5Util.getFileMD5String(targetFile); // new file md5 string

			// append to patch
			System.out.println("add new Data " + targetFile.getAbsolutePath() + " to patch ,size:" + patchEntity.length
					+ "bytes");
			appendFileToPatch(targetFile);
			System.out.println("add new Data complete");
			System.out.println("");

			patchEntities.add(patchEntity);
		}

	}

	/**
	 * Deletions carry no data; only the relative path is recorded.
	 */
	public void makeDel(String relativeFilePath) throws IOException {

		PatchEntity patchEntity = new PatchEntity();
		patchEntity.action = ACTION.ACTION_DEL;
		patchEntity.start = 0; // file offset in patchfile
		patchEntity.length = 0; // file length
		patchEntity.name = relativeFilePath;
		patchEntity.md5String = ""; // new file md5 string

		System.out.println("record del file " + relativeFilePath);
		patchEntities.add(patchEntity);
		System.out.println("record del file complete");
		System.out.println("");

	}

	/**
	 * The method seeks to the current end before writing so the bytes are appended. The nested
	 * finally blocks close the RandomAccessFile first and then the input stream, even if the copy
	 * fails.
	 */
	private void appendFileToPatch(File diffFile) throws IOException {

		FileInputStream fis = new FileInputStream(diffFile);
		try {
		RandomAccessFile raf = new RandomAccessFile(patchFile, "rw");
		try {
		raf.seek(raf.length());
		int len = -1;
		byte[] buff = new byte[4096];

		while ((len = fis.read(buff)) != -1) {
			raf.write(buff, 0, len);
		}
		} finally {
			raf.close();
		}
		} finally {
			fis.close();
		}
	}

	/**
	 * Entities are applied in header order, and nothing is rolled back. An exception on one entity
	 * leaves the earlier entities applied.
	 */
	public static void applyPatch(String targetPath, String patchFile) throws Exception {

		// acquire
		File file = new File(patchFile);
		if (!file.exists() || file.isDirectory())
			throw new IOException("补丁文件：" + file + "路径不对！");

		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {

		// read Head
		int headSize = raf.readInt();
		System.out.println("headersize size : " + headSize);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = -1;
		byte[] buff = new byte[4096];
		int read = 0;
		// Copies exactly headSize bytes of header. With headSize 5000, the first 4096-byte read is
		// written in full (read=4096). The second read brings read to 8192, so only 4096 - 3192 =
		// 904 bytes are written. Bytes read past the header are discarded, and each entity seeks
		// afresh.
		while (true) {

			len = raf.read(buff);
			if (len == -1)
				break;
			read += len;
			// read to the headsize
			if (read >= headSize) {
				baos.write(buff, 0, len - (read - headSize));
				break;
			} else
				baos.write(buff, 0, len);
		}
		System.out.println("header size : " + read);

		String headString = new String(baos.toByteArray());
		baos.close();

		// decode header Json
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<PatchEntity>>() {
		}.getType();
		ArrayList<PatchEntity> patchEntities = (ArrayList<PatchEntity>) NBSGsonInstrumentation.fromJson(gson, headString, type);

		// patch process
		for (PatchEntity patchEntity : patchEntities) {
			// Each entity is checked against targetPath before any file is touched. An entry that
			// resolves outside the target throws.
			checkEntryPath(targetPath, patchEntity.name);
			if (patchEntity.action == ACTION.ACTION_ADD) {
				System.out.println("patch action ADD " + targetPath + patchEntity.name);
				System.out.println("");
				// An ADD entity with start 0 and length 0 is the directory marker written by
				// makePatch(File, String).
				if(patchEntity.start == 0 && patchEntity.length == 0){
					new File(targetPath + patchEntity.name).mkdirs();
				}else{
					File file_add = new File(targetPath + patchEntity.name);
					if (file_add.getParentFile() == null){
						throw new IOException("file path :" + targetPath + " may not exsit");
					}
					if (!file_add.getParentFile().exists()){
						file_add.getParentFile().mkdirs();
					}
					if (file_add.exists() && file_add.isFile()) {
						file_add.delete();
						file_add.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(file_add);
					// replace file or add new file
					raf.seek(patchEntity.start + 4 + headSize);
					len = -1;
					read = 0;
					int write=0;

					// Uses the same trimming as the header loop, so exactly patchEntity.length
					// bytes of data are written.
					while (true) {
						len = raf.read(buff);
						if (len == -1)
							break;
						read += len;
						// read to the entity length
						if (read >= patchEntity.length) {
							write += len - (read - patchEntity.length);
							fos.write(buff, 0, (int) (len - (read - patchEntity.length)));
							break;
						} else{
							write += len;
							fos.write(buff, 0, len);
						}
					}
					System.out.println("patch writedd size: " + write);
					fos.close();
				}

			} else if (patchEntity.action == ACTION.ACTION_DEL) {
				// del file by patch
				File file_del = new File(targetPath + patchEntity.name);
				// A regular file is deleted. A directory is passed to FileUtil.delDir and then
				// deleted itself. A missing path is only logged.
				if (file_del.exists() && !file_del.isDirectory()) {
					file_del.delete();
				} else if(file_del.isDirectory()){
					FileUtil.delDir(file_del);
					file_del.delete();
				}
				System.out.println("patch action DEL " + file_del.getAbsolutePath());
				System.out.println("");
			} else if (patchEntity.action == ACTION.ACTION_PATCH) {

				// patch file
				File filePatch = new File(targetPath + File.separator + "patchtemp");
				//patch temp file
				File filePatchTemp = new File(targetPath + File.separator + "ymtpatch_temp");
				if (filePatchTemp.isFile()) {
					filePatchTemp.delete();
				}
				if (!filePatchTemp.exists()) {
					filePatchTemp.createNewFile();
				}
				FileOutputStream fosDiffPatch = new FileOutputStream(filePatch);

				// 从补丁文件获取patch，生成patch temp文件
				// read patchdata
				raf.seek(patchEntity.start + 4 + headSize);
				len = -1;
				read = 0;
				int write=0;
				System.out.println("patch length: " + patchEntity.length);
				while (true) {
					len = raf.read(buff);
					if (len == -1)
						break;
					read += len;
					// read to the patchDataSize
					if (read >= patchEntity.length) {
						write+=len - (read - patchEntity.length);
						fosDiffPatch.write(buff, 0, (int) (len - (read - patchEntity.length)));
						break;
					} else{
						write+=len;
						fosDiffPatch.write(buff, 0, len);
					}
				}
				System.out.println("patch writedd size: " + write);
				fosDiffPatch.close();
				System.out.println("patch action PATCH " + targetPath + patchEntity.name);

				// 修补之前输出新旧md5
				String oldmd5 = ZpathMD5Util.getFileMD5String(new File(targetPath + patchEntity.name));
				System.out.println("old md5 : " + oldmd5);
				System.out.println("new md5 : " + patchEntity.md5String);

				// 根据 old patch　temp 文件生成新文件
				FileDiffer.bspatch(targetPath + patchEntity.name, filePatchTemp.getAbsolutePath(),
						filePatch.getAbsolutePath());

				// 修补完成,获取新文件的md5和之前比较,不匹配则直接报错
				String md5str = ZpathMD5Util.getFileMD5String(filePatchTemp);
				// A mismatch throws before the original file is deleted, so the target keeps its
				// old content.
				if (!md5str.equals(patchEntity.md5String))
					throw new IOException("apply patch to " + targetPath + patchEntity.name + "fail.md5 not match");
				System.out.println("md5 match. apply patch success");
				System.out.println("");
				filePatch.delete();
				// 补丁完成,删除原文件,将patchTemp重命名为原文件名
				File file_patch = new File(targetPath + patchEntity.name);

				// The original file is deleted before ymtpatch_temp is renamed onto its path.
				file_patch.delete();
				filePatchTemp.renameTo(file_patch);
			} else
				throw new IllegalArgumentException("Patch文件有未知类型的ACTION,无法解析");
		}
		} finally {
			raf.close();
		}
	}

	/**
	 * Compares canonical paths: the entry must equal the base or start with the base plus a
	 * separator. For example, "/data/app" with name "/../etc/x" resolves to "/data/etc/x" and
	 * throws. The added separator stops "/data/app2" from passing as if it were inside
	 * "/data/app".
	 */
	static void checkEntryPath(String targetPath, String name) throws IOException {
		String base = new File(targetPath).getCanonicalPath();
		String entry = new File(targetPath + name).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!entry.equals(base) && !entry.startsWith(prefix)) {
			throw new IOException("patch entry " + name + " is outside of " + targetPath);
		}
	}

	/**
	 * Each instance is one element of the JSON header list. For ACTION_DEL and directory ADD
	 * entries, start and length are 0 and no data is stored.
	 */
	public static class PatchEntity implements Serializable {
		public ACTION action;// 操作类型
		public long start;// patch文件段开始位置
		public long length;// patch文件段长度
		public String name;// patch目标文件相对路径
		public String md5String;// 新文件的md5散列值
	}

}
