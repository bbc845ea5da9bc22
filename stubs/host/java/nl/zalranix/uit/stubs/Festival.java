/*
 * Builds the festival package on each request from the rows of festival.txt. Zone, stage, genre
 * and artist rows are indexed by their second field, then event, hourly and featured rows become
 * programma and uitgelicht rows. An hourly row expands into 24 one-hour events that cycle through
 * its artist ids; each id is stage*1000 + day*100 + hour, so stage 3, day 1, hour 14 gives 3114.
 * Days are offsets from today in the system zone. The rows are written to a temporary SQLite file,
 * whose bytes are zipped after the medium and large images they name.
 */
package nl.zalranix.uit.stubs;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The festival update server's files for StubServer, under /uitmarkt/iphone2/: version.plist
 * announces the version (system property stub.festivalVersion, default 2; 1 withdraws the
 * festival), package.zip holds uitmarkt.db, built with Android's SQLite from stubs/data/festival.txt
 * when served, and the images UitmarktService reads; announcement_banner.png is the picker's banner.
 */
class Festival {
	static final String PATH = "/uitmarkt/iphone2/";

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd 00:00:00");

	private static final String PROGRAMMA = "CREATE TABLE programma (optreden_id INTEGER, groep_id INTEGER, groep TEXT, groep_url TEXT, "
			+ "podium_id INTEGER, podium_naam TEXT, podium_opmerkingen TEXT, podium_adres TEXT, binnen_buiten INTEGER, zonenaam TEXT, "
			+ "latitude REAL, longitude REAL, genre_id INTEGER, genre_naam TEXT, optreden_titel TEXT, datum_optreden TEXT, "
			+ "optreden_extra_info TEXT, optreden_image_groot TEXT, optreden_info TEXT, optreden_unix_start INTEGER, "
			+ "optreden_unix_stop INTEGER, kaart_zoom INTEGER, kaart_offset TEXT, genre_volgorde INTEGER)";
	private static final String UITGELICHT = "CREATE TABLE uitgelicht (uitgelicht_id INTEGER, uitgelicht_titel TEXT, "
			+ "uitgelicht_ondertitel TEXT, uitgelicht_beschrijving TEXT, uitgelicht_optreden_id INTEGER, uitgelicht_genre_id INTEGER, "
			+ "uitgelicht_knop_text TEXT, uitgelicht_volgnummer INTEGER, uitgelicht_afbeelding TEXT)";

	/**
	 * The named file's content, or null when there is no such file.
	 */
	static byte[] file(String name) throws IOException {
		if (name.equals("version.plist")) {
			return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>UITUitmarktUpdaterVersionKey</key><integer>"
					+ Integer.getInteger("stub.festivalVersion", 2) + "</integer></dict></plist>").getBytes(StandardCharsets.UTF_8);
		} else if (name.equals("package.zip")) {
			return packageZip();
		} else if (name.equals("announcement_banner.png")) {
			return StubServer.png(name);
		}
		return null;
	}

	/**
	 * Directories come before their files, and the first entry is a directory: UitmarktDownloader
	 * makes directories (and so the version's own folder) only for directory entries.
	 */
	private static byte[] packageZip() throws IOException {
		Map<String, String[]> zones = new HashMap<>();
		Map<String, String[]> stages = new HashMap<>();
		Map<String, String[]> genres = new HashMap<>();
		Map<String, String[]> artists = new HashMap<>();
		List<String[]> records = StubServer.rows("festival.txt");
		for (String[] r : records) {
			Map<String, String[]> kind = r[0].equals("zone") ? zones : r[0].equals("stage") ? stages
					: r[0].equals("genre") ? genres : r[0].equals("artist") ? artists : null;
			if (kind != null) {
				kind.put(r[1], r);
			}
		}

		List<Object[]> programma = new ArrayList<>();
		List<Object[]> uitgelicht = new ArrayList<>();
		Set<String> eventImages = new TreeSet<>();
		for (String[] r : records) {
			if (r[0].equals("event")) {
				// event|id|artist|stage|genre|day|start|minutes|title|extra info|info
				programma.add(event(r[1], artists.get(r[2]), stages.get(r[3]), zones, genres.get(r[4]),
						day(r[5]).atTime(LocalTime.parse(r[6])).atZone(ZoneId.systemDefault()), Integer.parseInt(r[7]), r[8], r[9], r[10]));
			} else if (r[0].equals("hourly")) {
				// hourly|stage|genre|day|artist ids
				String[] ids = r[4].split(",");
				for (int hour = 0; hour < 24; hour++) {
					String[] artist = artists.get(ids[hour % ids.length]);
					String[] stage = stages.get(r[1]);
					programma.add(event("" + (Integer.parseInt(r[1]) * 1000 + Integer.parseInt(r[3]) * 100 + hour), artist, stage, zones,
							genres.get(r[2]), day(r[3]).atTime(hour, 0).atZone(ZoneId.systemDefault()), 60, artist[2],
							"Elk uur een ander optreden in de " + stage[2], genres.get(r[2])[2]));
				}
			} else if (r[0].equals("featured")) {
				// featured|id|order|title|subtitle|description|event id|genre id|button text
				uitgelicht.add(new Object[] {r[1], r[3], r[4], r[5], r[6], r[7], r[8], r[2], "featured" + r[1] + ".png"});
			}
		}
		for (Object[] row : programma) {
			eventImages.add((String) row[17]);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			entry(zip, "medium/", new byte[0]);
			for (String image : eventImages) {
				entry(zip, "medium/" + image, StubServer.png(image));
			}
			entry(zip, "large/", new byte[0]);
			for (Object[] row : uitgelicht) {
				entry(zip, "large/" + row[8], StubServer.png((String) row[8]));
			}
			entry(zip, "uitmarkt.db", database(programma, uitgelicht));
			entry(zip, "sponsor.png", StubServer.png("sponsor.png"));
			entry(zip, "map.png", StubServer.png("map.png"));
			entry(zip, "UitmarktUpdaterBackground@2x.png", StubServer.png("UitmarktUpdaterBackground@2x.png"));
		}
		return out.toByteArray();
	}

	private static LocalDate day(String offset) {
		return LocalDate.now().plusDays(Integer.parseInt(offset));
	}

	/**
	 * A programma row, in UitmarktService.EVENT_COLUMNS' order.
	 */
	private static Object[] event(String id, String[] artist, String[] stage, Map<String, String[]> zones, String[] genre,
			ZonedDateTime start, int minutes, String title, String extraInfo, String info) {
		// artist|id|name|website  stage|id|name|zone|inside|remarks|address  zone|name|lat|long|zoom|offset  genre|id|name|order
		String[] zone = zones.get(stage[3]);
		return new Object[] {id, artist[1], artist[2], artist[3], stage[1], stage[2], stage[5], stage[6], stage[4], zone[1], zone[2], zone[3],
				genre[1], genre[2], title, DAY.format(start), extraInfo, "artist" + artist[1] + ".png", info, start.toEpochSecond(),
				start.plusMinutes(minutes).toEpochSecond(), zone[4], zone[5], genre[3]};
	}

	private static byte[] database(List<Object[]> programma, List<Object[]> uitgelicht) throws IOException {
		File file = File.createTempFile("uitmarkt", ".db");
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL(PROGRAMMA);
		db.execSQL(UITGELICHT);
		for (Object[] row : programma) {
			db.execSQL("INSERT INTO programma VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", row);
		}
		for (Object[] row : uitgelicht) {
			db.execSQL("INSERT INTO uitgelicht VALUES (?,?,?,?,?,?,?,?,?)", row);
		}
		db.close();
		byte[] bytes = Files.readAllBytes(file.toPath());
		SQLiteDatabase.deleteDatabase(file);
		return bytes;
	}

	private static void entry(ZipOutputStream zip, String name, byte[] content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.closeEntry();
	}
}
