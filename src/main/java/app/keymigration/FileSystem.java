package app.keymigration;

/** The Seos file system, as its applet is seen through SeosAppletSession.selectFileSystem(). */
public interface FileSystem {
}
