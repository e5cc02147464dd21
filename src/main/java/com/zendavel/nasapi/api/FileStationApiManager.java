/*
 * Wraps the NAS file-manager calls (thumbnails, folder creation, rename, copy, move, archive
 * listing, extraction, compression, downloads, listings, search) as asynchronous tasks. Each
 * public method submits a task to the inherited executor. When the task runs, it reads the session
 * id from commManager, maps enum arguments to wire values through lookup arrays indexed by
 * ordinal, and calls the shared FileManager wrapper. Most tasks report to an optional callback and
 * also return the same response through the Future, so callers can either listen or block.
 * Exceptions thrown by a wrapper call are caught, stored in the response's e field and passed to
 * fail.
 */
package com.zendavel.nasapi.api;

import android.graphics.Bitmap;

import com.zendavel.apiframework.response.DownloadResponseExtractor;
import com.zendavel.nasapi.cgiwrapper.cgi.FileManager;
import com.zendavel.nasapi.response.filemanager.DomainIpResponse;
import com.zendavel.nasapi.response.filemanager.ExtractedFileListResponse;
import com.zendavel.nasapi.response.filemanager.FileListResponse;
import com.zendavel.nasapi.response.filemanager.FileManagerResponse;
import com.zendavel.nasapi.response.filemanager.FileSizeResponse;
import com.zendavel.nasapi.response.filemanager.FolderListResponse;
import com.zendavel.nasapi.response.filemanager.ProcessResponse;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class FileStationApiManager extends AbstractApiManager {
	/**
	 * Public service identifier for this manager; nothing in this class reads it.
	 */
	public static final String ServiceName = "webFileManager";

	/**
	 * Wire values for ThumbSize, indexed by ordinal, so ThumbSize._320 (ordinal 1) sends "320".
	 * Each array in this block must keep the same order as its enum: reordering either side
	 * silently sends a different value rather than failing.
	 */
	private static String[] thumbSizeValue = { "80", "320", "640" };
	private static final String[] extractSortValue = { "filename", "file_size", "compress_size", "mt" };
	private static final String[] sortDirValue = { "ASC", "DESC" };
	private static final String[] extractModeValue = { "extract_all", "extract_part" };
	private static final String[] pathModeValue = { "full", "none" };
	private static final String[] compressTypeValue = { "7z", "zip" };
	private static final String[] compressLevelValue = { "normal", "large", "fast" };
	/**
	 * The first slot is null, so Encryipt.None passes a null encryption value to the wrapper while
	 * AES256 and ZipCrypto pass their names.
	 */
	private static final String[] encryiptValue = { null, "AES256", "ZipCrypto" };
	private static final String[] folderNodeValue = { "share_root", "recycle_root" };
	private static final String[] sortValue = { "filename", "filesize", "filetype", "mt", "privilege", "owner", "group" };
	/**
	 * Identity mapping from FileType ordinal to an int code, e.g. FileType.Photo (ordinal 3) sends
	 * 3.
	 */
	private static final int[] fileTypeValue = { 0, 1, 2, 3 };
	/**
	 * ListMode.None maps to null here, so only ListMode.All sends a list mode value.
	 */
	private static String[] listModeValue = { null, "all" };

	/**
	 * Single wrapper instance shared by every task, including tasks running at the same time on
	 * the executor.
	 */
	private FileManager fm;

	public FileStationApiManager(CommunicationManager commManager) {
		super(commManager);
		// The wrapper is built from the communication manager's context and config, while the
		// session id is fetched again on every call rather than stored.
		fm = new FileManager(commManager.ctx, commManager.config);
	}

	/**
	 * Maps to thumbSizeValue by ordinal.
	 */
	public static enum ThumbSize {
		_80, _320, _640
	}
	
	/**
	 * Called on the executor thread, not the caller's thread.
	 */
	public static interface GetThumbCallback {
		void success(FileStationApiManager api, Bitmap thumb);

		void fail(FileStationApiManager api);
	}
	/**
	 * Fetches a thumbnail image in the background and hands it to the callback; the returned
	 * Future carries no value. success is called with whatever bitmap the wrapper returns, without
	 * a null check.
	 */
	public Future<?> getThumb(final String path, final String name, final ThumbSize size, final GetThumbCallback cb) {
		return executor.submit(new Runnable() {
			@Override
			public void run() {
				// Because this lookup sits before the try, a null size throws out of run(), so
				// neither callback fires and the error surfaces only through the Future.
				String sizev = thumbSizeValue[size.ordinal()];
				try {
					Bitmap bmp = fm.getThumb(commManager.getSid(), path, name, sizev);
					if (cb != null) {
						cb.success(FileStationApiManager.this, bmp);
					}
				} catch (Exception e) {
					// Failures are logged and reported through fail, which receives no exception
					// object, unlike the response-based callbacks below.
					e.printStackTrace();
					if (cb != null) {
						cb.fail(FileStationApiManager.this);
					}
				}
			}
		});
	}

	/**
	 * Creates dest_folder under dest_path. Like every Callable in this class, it reports exactly
	 * one callback outcome per run when cb is non-null, and the Future resolves to the same
	 * response object the callback saw.
	 */
	public Future<FileManagerResponse<Void>> createFolder(final String dest_folder, final String dest_path,
														  final FileManagerResponse.FileManagerResponseCallback cb) {

		return executor.submit(new Callable<FileManagerResponse<Void>>() {
			@Override
			public FileManagerResponse<Void> call() {
				FileManagerResponse<Void> response = null;
				try {
					// The session id is read when the task runs, so a session refreshed between
					// submission and execution is picked up.
					response = fm.createFolder(commManager.getSid(), dest_folder, dest_path);
				} catch (Exception e) {
					// response is always still null here because the throw happened before the
					// assignment, so an empty response is created to carry the exception back to
					// both the callback and the Future.
					if (response == null)
						response = new FileManagerResponse<Void>();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					// The server status values 1 and -1 both count as success. Any other status
					// returned by the wrapper is reported through fail() with a null exception.
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				// May be null if the wrapper returned null without throwing; the callback then
				// receives fail with a null response and a null exception.
				return response;
			}
		});
	}

	/**
	 * Renames source_name to dest_name inside path, using the same success and failure reporting
	 * as createFolder.
	 */
	public Future<FileManagerResponse<Void>> renameFile(final String path, final String source_name, final String dest_name,
														final FileManagerResponse.FileManagerResponseCallback cb) {

		return executor.submit(new Callable<FileManagerResponse<Void>>() {
			@Override
			public FileManagerResponse<Void> call() {
				FileManagerResponse<Void> response = null;
				try {
					response = fm.renameFile(commManager.getSid(), path, source_name, dest_name);
				} catch (Exception e) {
					if (response == null)
						response = new FileManagerResponse<Void>();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
	}

	/**
	 * Copies source_file from source_path to dest_path; mode, dup and source_total are passed to
	 * the wrapper unchanged and never checked here.
	 */
	public Future<FileManagerResponse<Void>> copyFile(final String source_file, final int source_total, final String source_path, final String dest_path, final int mode, final String dup,
													  final FileManagerResponse.FileManagerResponseCallback cb) {

		return executor.submit(new Callable<FileManagerResponse<Void>>() {
			@Override
			public FileManagerResponse<Void> call() {
				FileManagerResponse<Void> response = null;
				try {
					response = fm.copyFile(commManager.getSid(), source_file, source_total, source_path, dest_path, mode, dup);
				} catch (Exception e) {
					if (response == null)
						response = new FileManagerResponse<Void>();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
	}

	/**
	 * Moves source_file to dest_path; unlike copyFile there is no dup argument to forward.
	 */
	public Future<FileManagerResponse<Void>> moveFile(final String source_file, final int source_total, final String source_path, final String dest_path, final int mode,
													  final FileManagerResponse.FileManagerResponseCallback cb) {

		return executor.submit(new Callable<FileManagerResponse<Void>>() {
			@Override
			public FileManagerResponse<Void> call() {
				FileManagerResponse<Void> response = null;
				try {
					response = fm.moveFile(commManager.getSid(), source_file, source_total, source_path, dest_path, mode);
				} catch (Exception e) {
					if (response == null)
						response = new FileManagerResponse<Void>();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
	}

	/**
	 * Maps to extractSortValue by ordinal, e.g. CompressSize becomes "compress_size".
	 */
	public static enum ExtractSort {
		FileName, FileSize, CompressSize, Mt
	}

	public static enum SortDirection {
		ASC, DESC
	}

	/**
	 * Lists the entries inside archive extract_file one page at a time, using start and limit, and
	 * sorted by sort and dir.
	 */
	public Future<ExtractedFileListResponse> getExtractList(final String path, final String extract_file, final String code_page, final int start, final int limit, final ExtractSort sort, final SortDirection dir,
															final ExtractedFileListResponse.ExtractedFileListResponseCallback cb) {

		return executor.submit(new Callable<ExtractedFileListResponse>() {

			@Override
			public ExtractedFileListResponse call() {
				ExtractedFileListResponse response = null;


				try {
					// These lookups sit inside the try, so a null sort or dir becomes a
					// NullPointerException that is reported through fail instead of escaping the
					// task.
					String sortv = extractSortValue[sort.ordinal()];
					String dirv = sortDirValue[dir.ordinal()];
					response = fm.getExtractList(commManager.getSid(), path, extract_file, code_page, start, limit, sortv, dirv);
				} catch (Exception e) {
					if (response == null)
						response = new ExtractedFileListResponse();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
	}

	/**
	 * Maps to extractModeValue by ordinal: Extract_Part becomes "extract_part".
	 */
	public static enum ExtractMode {
		Extract_All, Extract_Part
	}

	public static enum PathMode {
		Full, // 0
		None  // 1
	}

	/**
	 * Starts extracting extract_file into dest_path and returns a ProcessResponse; pwd, overwrite
	 * and code_page are forwarded unchanged.
	 */
	public Future<ProcessResponse> extractFile(final String extract_file, final String dest_path, final String pwd, final ExtractMode mode, final int overwrite, final PathMode path_mode,
											   final String code_page, final ProcessResponse.ProcessResponseCallback cb) {
		return executor.submit(new Callable<ProcessResponse>() {
			@Override
			public ProcessResponse call() {
				ProcessResponse response = null;
				try {
					// Example: ExtractMode.Extract_All with PathMode.None sends "extract_all" and
					// "none".
					String modev = extractModeValue[mode.ordinal()];
					String path_modev = pathModeValue[path_mode.ordinal()];
					response = fm.extractFile(commManager.getSid(), extract_file, dest_path, pwd, modev, overwrite, path_modev, code_page);
				} catch (Exception e) {
					if (response == null)
						response = new ProcessResponse();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
	}

	/**
	 * Maps to compressTypeValue: _7z becomes "7z" and Zip becomes "zip".
	 */
	public static enum CompressType {
		_7z, Zip
	}

	public static enum CompressLevel {
		Normal, Large, Fast
	}

	/**
	 * Order must match encryiptValue, whose first slot is null for None.
	 */
	public static enum Encryipt {
		None, AES256, ZipCrypto
	}

	/**
	 * Starts compressing compress_file into compress_name. total is forwarded as given and is not
	 * checked against the array length here.
	 */
	public Future<ProcessResponse> compressFile(final String compress_name, final CompressType type, final CompressLevel level, final String pwd, final Encryipt encryipt, final int total, final String[] compress_file,
												final ProcessResponse.ProcessResponseCallback cb) {

		return executor.submit(new Callable<ProcessResponse>() {
			@Override
			public ProcessResponse call() {
				ProcessResponse response = null;
				try {
					String typev = compressTypeValue[type.ordinal()];
					String levelv = compressLevelValue[level.ordinal()];
					// Example: CompressType.Zip, CompressLevel.Fast and Encryipt.ZipCrypto become
					// "zip", "fast" and "ZipCrypto".
					String encryiptv = encryiptValue[encryipt.ordinal()];
					response = fm.compressFile(commManager.getSid(), compress_name, typev, levelv, pwd, encryiptv, total, compress_file);
				} catch (Exception e) {
					if (response == null)
						response = new ProcessResponse();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
	}

	/**
	 * Cancels the compression job identified by pid, the process id the caller supplies, and
	 * reports the outcome in the same way as the other FileManagerResponse tasks.
	 */
	public Future<FileManagerResponse<Void>> cancelCompress(final long pid, final FileManagerResponse.FileManagerResponseCallback cb) {
		return executor.submit(new Callable<FileManagerResponse<Void>>() {
			@Override
			public FileManagerResponse<Void> call() {
				FileManagerResponse<Void> response = null;
				try {
					response = fm.cancelCompress(commManager.getSid(), pid);
				} catch (Exception e) {
					if (response == null)
						response = new FileManagerResponse<Void>();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
	}

	/**
	 * Asks about the compression job identified by pid. The response is typed
	 * FileManagerResponse<Void>, so the callback only learns the status, not progress detail.
	 */
	public Future<FileManagerResponse<Void>> getCompressStatus(final long pid, final FileManagerResponse.FileManagerResponseCallback cb) {
		return executor.submit(new Callable<FileManagerResponse<Void>>() {
			@Override
			public FileManagerResponse<Void> call() {
				FileManagerResponse<Void> response = null;
				try {
					response = fm.getCompressStatus(commManager.getSid(), pid);
				} catch (Exception e) {
					if (response == null)
						response = new FileManagerResponse<Void>();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
	}

	/**
	 * Downloads a file or folder into destFile, starting from the given range offset, with
	 * progress sent to cb by the wrapper; the Future carries no value.
	 */
	public Future<?> downFile(final int isfolder, final int compress, final String source_path, final String source_file, final long range, final String destFile,
							  final DownloadResponseExtractor.DownloadProgressCallback cb) {

		return executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// isfolder and compress are passed through as ints, without any enum mapping.
					fm.downFile(commManager.getSid(), isfolder, compress, source_path, source_file, range, destFile, cb);
				} catch (Exception e) {
					// Exceptions are only logged here; cb is not told about the failure by this
					// method, so callers needing failure signals must inspect the Future or the
					// callback's own reporting.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Maps to folderNodeValue: ShareRoot becomes "share_root" and RecycleRoot becomes
	 * "recycle_root".
	 */
	public static enum FolderNode {
		ShareRoot, RecycleRoot
	}

	/**
	 * Lists folders under the chosen root node; is_iso is forwarded unchanged.
	 */
	public Future<FolderListResponse> getFolderList(final int is_iso, final FolderNode node, final FolderListResponse.FolderListResponseCallback cb) {
		return executor.submit(new Callable<FolderListResponse>() {
			@Override
			public FolderListResponse call() {
				FolderListResponse response = null;
				try {
					// Like the other enum lookups inside the try, a null node is reported through
					// fail rather than escaping the task.
					String nodev = folderNodeValue[node.ordinal()];
					response = fm.getFolderList(commManager.getSid(), is_iso, nodev);
				} catch (Exception e) {
					if (response == null)
						response = new FolderListResponse();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}

		});
	}

	/**
	 * Ordinals double as the wire codes through fileTypeValue, so appending a constant also
	 * requires a new array slot or the lookup throws ArrayIndexOutOfBoundsException, which is then
	 * reported through fail.
	 */
	public static enum FileType {
		All, Music, Video, Photo
	}

	public static enum Sort {
		FileName, FileSize, FileType, Mt, Privilege, Owner, Group
	}

	/**
	 * Maps to listModeValue, where None sends null.
	 */
	public static enum ListMode {
		None, All
	}
	/**
	 * Lists one page of a directory. Four enum arguments are mapped to wire values, and the
	 * remaining ints and strings are forwarded unchanged.
	 */
	public Future<FileListResponse> getFileList(final int is_iso, final ListMode list_mode, final String path, final SortDirection dir, final int limit, final Sort sort, final int start, final int hidden_file,
											final FileType type, final int mp4_360, final int mp4_720, final int flv_720, final String filename, final FileListResponse.FileListResponseCallback cb) {

		return executor.submit(new Callable<FileListResponse>() {

			@Override
			public FileListResponse call() {
				FileListResponse response = null;
				try {
					// Example: Sort.Owner, SortDirection.DESC, FileType.Video and ListMode.All
					// become "owner", "DESC", 2 and "all".
					String sortv = sortValue[sort.ordinal()];
					String dirv = sortDirValue[dir.ordinal()];
					int typev = fileTypeValue[type.ordinal()];
					// A null entry is a valid result here and is passed on to the wrapper as-is.
					String list_modev = listModeValue[list_mode.ordinal()];
					response = fm.getFileList(commManager.getSid(),is_iso, list_modev, path, dirv, limit, sortv, start, hidden_file, typev, mp4_360, mp4_720, flv_720, filename);
				} catch (Exception e) {
					if (response == null)
						response = new FileListResponse();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
	}

	/**
	 * Asks for the combined size of names inside path. total is forwarded alongside the array
	 * rather than derived from its length.
	 */
	public Future<FileSizeResponse> getTotalFileSize(final String path, final int total, final String[] names, final FileSizeResponse.FileSizeResponseCallback cb) {

		return executor.submit(new Callable<FileSizeResponse>() {

			@Override
			public FileSizeResponse call() {
				FileSizeResponse response = null;
				try {

					response = fm.getTotalFileSize(commManager.getSid(), path, total, names);
				} catch (Exception e) {
					if (response == null)
						response = new FileSizeResponse();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
	}

	/**
	 * Deletes file_name inside path. It takes a single name string while file_total is forwarded
	 * separately, so any multi-file encoding is left to the caller and the wrapper.
	 */
	public Future<FileManagerResponse<Void>> deleteFile(final String path, final int file_total, final String file_name,
														final FileManagerResponse.FileManagerResponseCallback cb) {

		return executor.submit(new Callable<FileManagerResponse<Void>>() {
			@Override
			public FileManagerResponse<Void> call() {
				FileManagerResponse<Void> response = null;
				try {
					response = fm.deleteFile(commManager.getSid(), path, file_total, file_name);
				} catch (Exception e) {
					if (response == null)
						response = new FileManagerResponse<Void>();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
	}

	/**
	 * Fetches status entries for the named files and returns them in a FileListResponse, so the
	 * same callback type as getFileList applies.
	 */
	public Future<FileListResponse> getFileStatus(final String path, final int file_total, final String[] file_name,
												  final FileListResponse.FileListResponseCallback cb) {

		return executor.submit(new Callable<FileListResponse>() {

			@Override
			public FileListResponse call() {
				FileListResponse response = null;
				try {
					response = fm.getFileStatus(commManager.getSid(), path, file_total, file_name);
				} catch (Exception e) {
					if (response == null)
						response = new FileListResponse();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
	}

	/**
	 * Searches source_path for keyword and returns paged, sorted results, using the same Sort and
	 * SortDirection mappings as getFileList.
	 */
	public Future<FileListResponse> searchFile(final String keyword, final String source_path, final SortDirection dir, final int limit, final Sort sort, final int start,
											   final FileListResponse.FileListResponseCallback cb) {

		return executor.submit(new Callable<FileListResponse>() {

			@Override
			public FileListResponse call() {
				FileListResponse response = null;
				try {
					// An enum added to either type without a matching array entry makes these
					// lookups throw inside the try, and the failure goes to fail.
					String dirv = sortDirValue[dir.ordinal()];
					String sortv = sortValue[sort.ordinal()];

					response = fm.searchFile(commManager.getSid(), keyword, source_path, dirv, limit, sortv, start);
				} catch (Exception e) {
					if (response == null)
						response = new FileListResponse();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}
		});
	}

	/**
	 * Needs no arguments beyond the session; the response type suggests domain and IP entries, but
	 * this method only relays it.
	 */
	public Future<DomainIpResponse> getDomainIpList(final DomainIpResponse.DomainIpResponseCallback cb) {

		return executor.submit(new Callable<DomainIpResponse>() {

			@Override
			public DomainIpResponse call() {
				DomainIpResponse response = null;
				try {
					// As in every task, a thrown exception leaves response null, so the catch
					// block creates an empty DomainIpResponse to carry it.
					response = fm.getDomainIpList(commManager.getSid());
				} catch (Exception e) {
					if (response == null)
						response = new DomainIpResponse();
					response.e = e;
					if (cb != null) {
						cb.fail(FileStationApiManager.this, response, e);
					}
					return response;
				}
				if (cb != null) {
					if (response != null && (response.status == 1 || response.status == -1)) {
						cb.success(FileStationApiManager.this, response);
					} else {
						cb.fail(FileStationApiManager.this, response, null);
					}
				}
				return response;
			}

		});
	}

}
