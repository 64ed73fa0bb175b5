/*
 * Stores and reads binary files, such as decoded images, under the device data folder, with every
 * name resolved through dataFile. save takes a "<name>--<suffix>,<base64 data>" string and keeps
 * only the part before "--" as the file name.
 */
package ag.bot.tools;

import ag.bot.G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Base64;

public class LocalImg {

    /*
        Input: "<name>--<suffix>,<base64 data>"
     */
    public static void save(String dataUrl) {

        try {

            int i = dataUrl.indexOf(",");
            String name = dataUrl.substring(0, i);
            String data = dataUrl.substring(i+1);

            // E.g. "logo--png,..." gives the name "logo"; without "--" or "," the substring throws
            // and the save is skipped after a stack trace.
            name = name.substring(0, name.indexOf("--"));

            byte[] bytes = Base64.getDecoder().decode(data);
            G.log.info("LocalImg.save: " + name + " " + bytes.length);

            File file = dataFile(name);
            file.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(file);
            os.write(bytes);
            os.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static byte[] get(String name) {

        try {
            File file = dataFile(name);
            return Files.readAllBytes(file.toPath());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means the file could not be read or the name was rejected.
        return null;

    }

    private static File dataFile(String name) throws IOException {
        File base = new File(Device.ARIS_DATA_FOLDER + ".").getCanonicalFile();
        File file = new File(Device.ARIS_DATA_FOLDER + name);
        // Names whose canonical path lands outside the data folder, such as ones climbing with
        // "..", are rejected with an IOException.
        if (!file.getCanonicalFile().toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid name: " + name);
        }
        return file;
    }

}
