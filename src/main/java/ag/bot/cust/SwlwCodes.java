/*
 * Tracks codes through two text files in the device data folder. exist looks for a line equal to
 * the code in the codes file, used looks for the code wrapped in commas in the used file, and add
 * appends a line to the used file.
 */
package ag.bot.cust;

import ag.bot.tools.Device;
import ag.bot.tools.T;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

public class SwlwCodes {
	private static final String FILE_CODES = "swlw_codes.txt";
	private static final String FILE_USED = "swlw_used.txt";

	public static boolean exist(String code) {
		try (BufferedReader br = new BufferedReader(new FileReader(Device.ARIS_DATA_FOLDER + FILE_CODES))) {

			String line = br.readLine();
			while (line != null) {
				if (T.eqt(line, code)) {
					return true;
				}

				line = br.readLine();
			}

			return false;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean used(String code) {
		try (BufferedReader br = new BufferedReader(new FileReader(Device.ARIS_DATA_FOLDER + FILE_USED))) {

			String line = br.readLine();
			while (line != null) {
				if (line.contains("," + code + ","))
					return true;

				line = br.readLine();
			}

			return false;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static void add(String code) {
		try {
			File file = new File(Device.ARIS_DATA_FOLDER + FILE_USED);
			// The true flag appends, so earlier entries are kept; the file is created if absent.
			FileWriter fr = new FileWriter(file, true);
			BufferedWriter br = new BufferedWriter(fr);
			PrintWriter pr = new PrintWriter(br);

			pr.println(code);

			pr.close();
			br.close();
			fr.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
