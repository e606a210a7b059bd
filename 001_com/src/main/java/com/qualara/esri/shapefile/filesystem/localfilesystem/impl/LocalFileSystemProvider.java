/*
 * Performs file-system operations (copy, move, rename, delete, create, append, ranged read, folder
 * listing) directly on java.io.File for paths given as Path strings. Copy walks directories
 * recursively and streams each file through createFile, which sends the bytes through writeToFile
 * with a configurable buffer size. Move tries File.renameTo first and, if that fails, falls back
 * to copy followed by the recursive delete. The recursive delete collects the paths it could not
 * remove instead of stopping at the first one. Ranged reads wrap a RandomAccessFile in an
 * anonymous FsInputStream that caps the bytes returned at the requested length.
 */
package com.qualara.esri.shapefile.filesystem.localfilesystem.impl;

import com.qualara.esri.i18n.Messages;
import com.qualara.esri.shapefile.filesystem.FileSystemMeta;
import com.qualara.esri.shapefile.filesystem.FileSystemProvider;
import com.qualara.esri.shapefile.filesystem.FsInputStream;
import com.qualara.esri.shapefile.filesystem.FsOutputStream;
import com.qualara.esri.shapefile.filesystem.exception.FileSystemException;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * File system provider working on the local file system.
 */

public class LocalFileSystemProvider implements FileSystemProvider {

  private static final Logger log = Logger.getLogger(LocalFileSystemProvider.class);

  @Override
  public FileSystemProvider getProvider() {
    // The provider is its own implementation, so a caller asking for the underlying provider gets
    // this instance.
    return this;
  }

  /**
   * @inheritDoc
   */
  @Override
  public void copy(Path sourcePath, Path destinationPath, boolean overwrite) throws FileSystemException {

    File source = new File(sourcePath.asString());
    File destination = new File(destinationPath.asString());

    // The checks form an else-if chain, so only the first matching condition applies; the last
    // branch does not throw but changes where the file goes.
    if (source.isFile() && destination.isFile() && !overwrite) {
      log.debug("The file already exists");
      throw new FileSystemException(Messages.FILESYSTEM_FILE_ALREADY_EXISTS);
    }

    else if (source.isDirectory() && destination.isFile()) {
      log.debug("The desytination cannot be a file");
      throw new FileSystemException(Messages.FILESYSTEM_INVALID_PATH);
    }

    else if (source.isDirectory() && destination.exists() && !overwrite
        && sourcePath.lastPart().equals(destinationPath.lastPart())) { // This only for Local
      // Copy
      log.debug("The Folder already exists");
      // This is reached only when a directory is copied onto an existing object with the same last
      // path part and overwrite is off; an existing destination with a different last part falls
      // through and the source is merged into it.
      throw new FileSystemException(Messages.FILESYSTEM_FOLDER_ALREADY_EXISTS);
    }

    else if (source.isDirectory()
        && destinationPath.startsWith(sourcePath)) {
      // Copying /a into /a/b would keep finding the newly created copy among the children being
      // copied, so such a destination is refused.
      log.debug("Cannot copy/move directory " + sourcePath.asString() + " to its subdirectory "
          + destinationPath.asString());
      throw new FileSystemException(
          Messages.FILESYSTEM_CANNOT_COPY_MOVE_DIRECTORY_TO_ITS_SUBDIRECTORY);
    }

    else if (source.isFile() && destination.isDirectory()) {
      // A file copied onto an existing directory goes inside it under its own name, e.g. /a/x.shp
      // to /b becomes /b/x.shp.
      destinationPath = destinationPath.appendPart(sourcePath.lastPart());
    }

    // Here a file copy does not create missing parent folders: the folder that will hold the
    // destination file must already exist, even though createFile could create it.
    if (source.isFile() && !exists(destinationPath.dropLast())) {
      throw new FileSystemException(Messages.FILESYSTEM_DESTINATION_NOT_FOUND);
    }

    // destination still refers to the path as given, not the retargeted destinationPath; when that
    // path is an existing file, its parent folder is checked again.
    if (destination.isFile()) {
      destination = new File(destinationPath.dropLast().asString());
      if (!destination.exists()) {
        log.debug("The destination folder does not exist : " + destinationPath.dropLast().asString());
        throw new FileSystemException(Messages.FILESYSTEM_DESTINATION_NOT_FOUND);
      }

    }

    if (source.isDirectory()) {
      File tmp = new File("");
      Path tmppath = new Path("");

      tmppath = destinationPath;
      tmp = new File(tmppath.asString());
      if (!tmp.exists()) {
        tmp.mkdirs();
      }

      // Children are copied by name, each as sourcePath/child to tmppath/child, and the same
      // overwrite flag is passed down so that every file applies its own existence rule.
      String[] foldercontent = source.list();

      for (int i = 0; i < foldercontent.length; i++) {
        Path tempsourcepath = sourcePath.appendPart(foldercontent[i]);
        Path tempdstpath = tmppath.appendPart(foldercontent[i]);
        copy(tempsourcepath, tempdstpath, overwrite);

      }
    } else {
      try {
        // The input stream is closed in the finally block whether or not createFile succeeds.
        InputStream stream = new FileInputStream(source);
        try {
          createFile(stream, destinationPath, overwrite);
        } finally {
          IOUtils.close(stream);
        }
      } catch (FileNotFoundException e) {
        log.error(e.getMessage() + " " + e.getCause());
        throw new FileSystemException(Messages.FILESYSTEM_FILE_NOT_FOUND, e.getMessage());
      }
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public void createFile(InputStream source, Path filePath, boolean overwrite)
      throws FileSystemException {
    // The local implementation never reads the block size, so -1 only fills the parameter.
    createFile(source, filePath, overwrite, -1);
  }

  /**
   * Uses IOUtils to copy the stream into the file
   */
  @Override
  public void createFile(InputStream source, Path filePath, boolean overwrite, long blockSize)
      throws FileSystemException {
    File file = new File(filePath.asString());

    // Checks if the file already exists
    if (!overwrite && file.exists()) {
      log.debug("The file already exists");
      IOUtils.close(source);
      throw new FileSystemException(Messages.FILESYSTEM_FILE_ALREADY_EXISTS);
    }
    // Missing parent folders are created, so a deep path such as /a/b/c.shp works when only /a
    // exists.
    if (!file.getParentFile().exists()) {
      log.debug("Parent folder does not exists. Create the folder: " + file.getParent());
      file.getParentFile().mkdirs();
    }

    try {
      // createNewFile is a no-op for an existing file; the FileOutputStream opened next truncates
      // it, which is how overwrite replaces the old content.
      file.createNewFile();
      OutputStream fos = new FileOutputStream(file);
      writeToFile(source, fos);
    } catch (IOException e) {
      log.error(e.getMessage() + " " + e.getCause());
      throw new FileSystemException(Messages.FILESYSTEM_CANNOT_CREATE_FILE);
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public FsOutputStream createFile(Path filePath, boolean overwrite) throws FileSystemException {
    // The block size is ignored by this provider.
    return createFile(filePath, overwrite, -1l);
  }

  /**
   * @inheritDoc
   */
  @Override
  public FsOutputStream createFile(Path filePath, boolean overwrite, long blockSize)
      throws FileSystemException {
    File file = new File(filePath.asString());

    // Checks if the file already exists
    if (!overwrite && file.isFile()) {
      log.debug("The file already exists");
      throw new FileSystemException(Messages.FILESYSTEM_FILE_ALREADY_EXISTS);
    }
    if (!file.getParentFile().exists()) {
      log.debug("Parent folder does not exists. Create the folder: " + file.getParent());
      file.getParentFile().mkdirs();
    }

    try {
      file.createNewFile();
      // The caller owns the returned buffered stream and must close it so that the buffered bytes
      // reach the file.
      return new FsOutputStream(new BufferedOutputStream(new FileOutputStream(file)));

    } catch (IOException e) {
      log.error(e.getMessage() + " " + e.getCause());
      throw new FileSystemException(Messages.UNKNOWN_ERROR, e.getMessage(), e.getCause());

    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public void appendToFile(InputStream source, Path filePath) throws FileSystemException {
    File file = new File(filePath.asString());
    // Appending needs an existing regular file; nothing is created here.
    if (!file.isFile()) {
      log.debug("The file does not exists");
      throw new FileSystemException(Messages.FILESYSTEM_DESTINATION_NOT_FOUND);
    }
    try {
      // The second argument opens the file in append mode, so the existing bytes are kept.
      OutputStream fos = new FileOutputStream(file, true);
      writeToFile(source, fos);
    } catch (IOException e) {
      log.error(e.getMessage() + " " + e.getCause());
      throw new FileSystemException(Messages.FILESYSTEM_CANNOT_APPEND_FILE, e.getMessage());
    }

  }

  /**
   * Write to the file from source to the target
   * 
   * @param is
   *          the byte input stream, can be un-buffered
   * @param os
   *          the output stream
   */
  private void writeToFile(InputStream is, OutputStream os) {
    try {

      // The buffer size comes from the read.buffer.size setting and defaults to 32768 bytes; both
      // streams are wrapped in buffers, so an unbuffered source is acceptable.
      IOUtils.copyStream(new BufferedInputStream(is), new BufferedOutputStream(os),
          Config.getInt("read.buffer.size", 32768), true);
    } catch (FileNotFoundException e1) {
      log.error(e1.getMessage() + " " + e1.getCause());
      throw new FileSystemException(Messages.FILESYSTEM_FILE_NOT_FOUND, e1.getMessage(), e1.getCause());

    } catch (IOException e) {
      log.error(e.getMessage() + " " + e.getCause());
      throw new FileSystemException(Messages.FILESYSTEM_CANNOT_CREATE_FILE, e.getMessage(), e.getCause());

    }

  }

  @Override
  public void createFolder(Path path, boolean silent) throws FileSystemException {
    String folderpath = path.asString();

    boolean success = false;
    File folder = new File(folderpath);

    // Locking on this makes the existence check and mkdirs atomic only against other createFolder
    // calls on the same provider instance.
    synchronized (this) {
      // In silent mode any existing object at the path, even a regular file, counts as success.
      if (folder.exists() && silent) {
        return;
      }
      // A non-silent call on an existing directory throws here; an existing regular file falls
      // through, mkdirs returns false and the call fails with FILESYSTEM_CANNOT_CREATE_FOLDER.
      if (folder.isDirectory()) {
        log.debug("Folder already exists " + path.asString());
        throw new FileSystemException(Messages.FILESYSTEM_FOLDER_ALREADY_EXISTS);
      }
      success = folder.mkdirs();
    }

    if (!success) {
      log.debug("Cannot create object " + path.asString());
      throw new FileSystemException(Messages.FILESYSTEM_CANNOT_CREATE_FOLDER);
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public List<Path> delete(Path path) throws FileSystemException {
    // The top-level call is flagged as first, so a missing root raises an error while children
    // that vanish during recursion are tolerated.
    return delete(path, true);
  }

  private List<Path> delete(Path path, boolean first) throws FileSystemException {
    String objectpath = path.asString();

    File fsobject = new File(objectpath);
    List<Path> deletepaths = new ArrayList<Path>();

    if (!fsobject.exists()) {
      log.debug("Cannot find object " + path.asString());
      if (first) { // If the object we are trying to delete is not exist
        throw new FileSystemException(Messages.FILESYSTEM_OBJECT_NOT_FOUND);
      } else {
        // the parent does exist, as well as the other children of it, we continue deleting
        return deletepaths;
      }
    }
    // Children are deleted depth-first before the folder itself, because File.delete cannot remove
    // a non-empty directory.
    if (fsobject.isDirectory()) {
      String[] foldercontent = fsobject.list();

      for (int i = 0; i < foldercontent.length; i++) {
        deletepaths.addAll(delete(path.concat(new Path(foldercontent[i])), false));
      }
    }
    // A failed child also makes each enclosing directory fail, so one undeletable file /a/b/f
    // under /a yields [/a/b/f, /a/b, /a], children before parents.
    Boolean success = fsobject.delete();
    if (!success) {
      log.debug("Cannot delete object " + path.asString());
      deletepaths.add(path);

    }
    return deletepaths;
  }

  /**
   * Used by move. Unlike copy's else-if chain, each check here runs on its own and any failing one
   * throws; the directory check is stricter than copy's and rejects any existing directory
   * destination when overwrite is off, whatever its name.
   */
  private void validate(Path source, Path dest, boolean overwrite) {

    // If source is a file and the parent folder of the destination does not exist,
    // throw an exception
    if (!new File(source.asString()).isDirectory()
        && !new File(dest.dropLast().asString()).exists()) {
      throw new FileSystemException(Messages.FILESYSTEM_DESTINATION_NOT_FOUND);
    }

    // If source is a directory and the destination is its subdirectory
    if (new File(source.asString()).isDirectory() && dest.startsWith(source)) {
      throw new FileSystemException(
          Messages.FILESYSTEM_CANNOT_COPY_MOVE_DIRECTORY_TO_ITS_SUBDIRECTORY);
    }

    // If source is a file but the destination exists and is not a directory
    if (!new File(source.asString()).isDirectory() && new File(dest.asString()).exists()
        && !new File(dest.asString()).isDirectory() && !overwrite) {
      throw new FileSystemException(Messages.FILESYSTEM_FILE_ALREADY_EXISTS);
    }

    // If source is a directory and the destination exists as a directory while overwriting is not allowed
    if (new File(source.asString()).isDirectory() && new File(dest.asString()).exists()
        && new File(dest.asString()).isDirectory() && !overwrite) {
      throw new FileSystemException(Messages.FILESYSTEM_FOLDER_ALREADY_EXISTS);
    }

  }

  @Override
  /**
   * @inheritDoc
   */
  public boolean move(Path source, Path destination, boolean overwrite) throws FileSystemException {
    boolean suc = false;

    // This is the same retargeting as in copy, so validation and rename both see the final file
    // path.
    if (!new File(source.asString()).isDirectory() && new File(destination.asString()).isDirectory()) {
      destination = destination.appendPart(source.lastPart());
    }

    // Validation of move
    validate(source, destination, overwrite);

    // This also rejects cases validate lets through, such as a file source whose retargeted
    // destination is an existing directory.
    if (!overwrite && exists(destination)) {
      throw new FileSystemException(Messages.FILESYSTEM_FILE_ALREADY_EXISTS);
    }

    // Try a plain rename first
    File f = new File(source.asString());
    File dest = new File(destination.asString());

    // If source is file and dest is a directory
    if (!f.isDirectory() && dest.isDirectory()) {
      dest = new File(dest, f.getName());
    }

    // The existing target is removed first because whether renameTo replaces an existing target
    // depends on the platform.
    if (overwrite && dest.exists()) {
      delete(destination);
    }

    // renameTo can fail, for example when the source and destination are on different volumes,
    // which triggers the copy-and-delete path.
    suc = f.renameTo(dest);

    if (!suc) { // Renaming operation failed. Now we have to copy and
      // delete
      copy(source, destination, overwrite);

      // If copy created nothing, suc stays false and the source is left untouched.
      if (exists(destination)) { // Copy succeeded
        // Deleting the source
        try {
          List<Path> failedDelPaths = delete(source);
          if (failedDelPaths.isEmpty()) {
            suc = true;
          } else {
            suc = false;
          }
        } catch (Exception e) {
          suc = false;

        }
      }
    }
    return suc;
  }

  private FsInputStream read(Path path, final long offset, final long length)
      throws FileSystemException {
    String filepath = path.asString();
    File file = new File(filepath);

    if (file.isFile() && file.exists()) {
      try {
        FileSystemMeta meta = getMetaData(path);
        long metaLength = meta.getSize();

        // The offset must be non-negative and, for a non-empty file, below its size, and a length
        // of 0 is refused; e.g. for 100 bytes offset 99 is accepted and 100 is not, while an empty
        // file accepts offset 0.
        if ((metaLength > 0 && offset >= metaLength) || offset < 0 || length == 0) {
          throw new FileSystemException(Messages.FILESYSTEM_INVALID_OFFSETS);
        }

        // The returned stream owns this RandomAccessFile and releases it in its close().
        final RandomAccessFile rand = new RandomAccessFile(file, "r");

        if (offset != 0) {
          rand.seek(offset);
        }

        return new FsInputStream() {
          // -1 marks that nothing has been read yet, which is kept apart from 0.
          int bytesread = -1;

          @Override
          public void seek(long position) throws IOException {
            // Seeking moves the file pointer but does not reset bytesread, so the length cap
            // counts the bytes returned, not the position in the file.
            rand.seek(position);
          }

          @Override
          public int read() throws IOException {
            // With length 3, the first three calls count 1, 2 and 3, and the fourth returns -1
            // without touching the file.
            if (bytesread >= length && length != -1) {
              return -1;
            } else {
              bytesread = bytesread == -1 ? 1 : bytesread + 1;
              return rand.read();
            }
          }

          @Override
          public int read(byte[] b, int off, int len) throws IOException {
            // A bulk read is trimmed to the bytes left; with length 10 and 8 already read, a
            // request for 4 reads 2, and the next request trims to 0 and returns -1 as end of
            // stream.
            if (length != -1) {
              if (bytesread != -1 && (bytesread + len) > length) {
                len = (int) (length - bytesread);
              } else if (bytesread == -1 && len > length) {
                len = (int) length;
              }
              int p = -1;
              if (len != 0) {
                p = rand.read(b, off, len);
                bytesread = bytesread > -1 ? (bytesread + p) : p;
              }

              return p;
            } else {
              // When length is -1 there is no cap and reads pass straight through to the file.
              return rand.read(b, off, len);
            }
          }

          @Override
          public long getPos() throws IOException {
            return rand.getFilePointer();
          }

          @Override
          public long getEndPos() throws IOException {
            // This is the index of the last byte, so an empty file gives -1.
            return rand.length() - 1;
          }

          @Override
          public void close() throws IOException {
            rand.close();
          }
        };

      } catch (FileNotFoundException e) {
        log.debug("Cannot find object " + filepath);
        throw new FileSystemException(Messages.FILESYSTEM_FILE_NOT_FOUND, e.getMessage(), e.getCause());
      } catch (IOException e) {
        throw new FileSystemException(Messages.UNKNOWN_ERROR, e.getMessage(), e.getCause());
      }
    } else {
      log.debug("Cannot find object " + filepath);
      throw new FileSystemException(Messages.FILESYSTEM_FILE_NOT_FOUND, filepath);
    }
  }

  @Override
  public List<Path> readFolder(Path path) {
    String folderPath = path.asString();
    File folder = new File(folderPath);
    List<Path> paths = new ArrayList<Path>();

    if (!folder.isDirectory()) {
      log.debug("Cannot find object " + path.asString());
      throw new FileSystemException(Messages.FILESYSTEM_FOLDER_NOT_FOUND);
    }

    // Entries are bare child names, not full paths; list() returns null on an I/O error, which
    // yields an empty list here.
    String[] childs = folder.list();
    if (childs != null) {
      for (String string : childs) {
        paths.add(new Path(string));
      }
    }
    return paths;
  }

  @Override
  public FileSystemMeta getMetaData(Path path) throws FileSystemException {
    // A new metadata object is built on every call; read uses it for the file size.
    return new LocalFSMetaInfo(path);
  }

  @Override
  public boolean exists(Path path) {
    return new File(path.asString()).exists();
  }

  @Override
  public FsOutputStream appendToFile(Path filePath) throws FileSystemException {
    File file = new File(filePath.asString());
    // A missing file is reported as FILESYSTEM_FILE_NOT_FOUND, while the stream-taking overload
    // reports FILESYSTEM_DESTINATION_NOT_FOUND.
    if (!file.isFile()) {
      log.debug("The file does not exists");
      throw new FileSystemException(Messages.FILESYSTEM_FILE_NOT_FOUND, filePath.asString());
    }
    try {
      return new FsOutputStream(new BufferedOutputStream(new FileOutputStream(file, true)));

    } catch (IOException e) {
      log.error(e.getMessage() + " " + e.getCause());
      throw new FileSystemException(Messages.UNKNOWN_ERROR, e.getMessage(), e.getCause());

    }

  }

  @Override
  public String getName() {
    return "local";
  }

  @Override
  public FsInputStream readFile(Path path, long offset, long length) throws FileSystemException {
    return read(path, offset, length);
  }

  @Override
  public FsInputStream readFile(Path path) throws FileSystemException {
    // Offset 0 with length -1 reads the whole file without a cap.
    return read(path, 0, -1);
  }

  @Override
  public boolean rename(Path source, String name, boolean overwrite) throws FileSystemException {

    // The new name goes into the source's parent folder, e.g. /a/b.shp renamed to c.shp becomes
    // /a/c.shp.
    Path newPath = source.dropLast().appendPart(name);

    if (exists(newPath)) {
      if (!overwrite) {
        return false;
      } else {
        // This is a single File.delete, not the recursive delete, so a non-empty directory at the
        // target is not removed by it.
        new File(newPath.asString()).delete();
      }
    }
    File sourceFile = new File(source.asString());

    try {
      return sourceFile.renameTo(new File(newPath.asString()));
    } catch (Exception e) {
      throw new FileSystemException(Messages.UNKNOWN_ERROR, e.getMessage(), e.getCause());

    }
  }

  @Override
  public boolean setPermission(Path source, short mode) throws FileSystemException {
    // Permissions are not applied on the local file system
    return true;
  }
}
