package esa.neliota.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;
import nom.tam.util.BufferedDataOutputStream;

/**
 * Compares two files by content, ignoring the date they were written:
 * the DATE card of FITS files, the "#" date comment that Properties.store writes in text files.
 */
public class FilesSimilarityTester {

	/**
	 * Check that two files exist and hold the same content, apart from their creation date.
	 * 
	 * @param path1 - the first file
	 * @param path2 - the second file
	 * @return true if the files are similar, false otherwise
	 */
	public static boolean checkSimilarFitsFiles(String path1, String path2) {
		File file1 = new File(path1);
		File file2 = new File(path2);
		if (!file1.isFile() || !file2.isFile())
			return false;

		try {
			boolean fits1 = isFitsFile(file1);
			boolean fits2 = isFitsFile(file2);
			if (fits1 && fits2)
				return similarFitsFiles(file1, file2);
			else if (!fits1 && !fits2)
				return similarTextFiles(file1, file2);
			else
				return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (FitsException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean isFitsFile(File file) throws IOException {
		byte[] start = new byte[6];
		FileInputStream in = new FileInputStream(file);
		try {
			int n = in.read(start);
			return n == 6 && new String(start, StandardCharsets.US_ASCII).equals("SIMPLE");
		} finally {
			in.close();
		}
	}

	private static boolean similarFitsFiles(File file1, File file2) throws IOException, FitsException {
		Fits fits1 = new Fits(file1);
		Fits fits2 = new Fits(file2);
		try {
			BasicHDU<?>[] hdus1 = fits1.read();
			BasicHDU<?>[] hdus2 = fits2.read();
			if (hdus1.length != hdus2.length)
				return false;

			for (int i = 0; i < hdus1.length; i++) {
				if (!headerCards(hdus1[i].getHeader()).equals(headerCards(hdus2[i].getHeader())))
					return false;
				if (!Arrays.equals(dataBytes(hdus1[i]), dataBytes(hdus2[i])))
					return false;
			}
			return true;
		} finally {
			fits1.close();
			fits2.close();
		}
	}

	// The card images of a header, without the DATE card
	private static List<String> headerCards(Header hdr) {
		List<String> cards = new ArrayList<String>();
		Iterator<HeaderCard> it = hdr.iterator();
		while (it.hasNext()) {
			HeaderCard card = it.next();
			if (!"DATE".equals(card.getKey()))
				cards.add(card.toString());
		}
		return cards;
	}

	private static byte[] dataBytes(BasicHDU<?> hdu) throws IOException, FitsException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (hdu.getData() != null) {
			BufferedDataOutputStream out = new BufferedDataOutputStream(bytes);
			hdu.getData().write(out);
			out.flush();
		}
		return bytes.toByteArray();
	}

	private static boolean similarTextFiles(File file1, File file2) throws IOException {
		return textLines(file1).equals(textLines(file2));
	}

	// The lines of a text file, without the date comment written by Properties.store
	private static List<String> textLines(File file) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) {
			if (!line.matches("#[A-Z][a-z]{2} [A-Z][a-z]{2} \\d{2} \\d{2}:\\d{2}:\\d{2} \\S+ \\d{4}"))
				lines.add(line);
		}
		return lines;
	}
}
