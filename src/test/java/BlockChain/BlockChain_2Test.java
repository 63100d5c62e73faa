/*
 * Tests BlockChain_2's hashing, proof-of-work mining, recording into MySQL and a CSV file, and
 * failure in an unwritable folder. After each test, CSV files absent from the pre-test snapshot
 * are deleted, so a test can read the one file it caused via newCsvFiles().get(0).
 */
package BlockChain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BlockChain_2Test {

	/**
	 * JUnit creates a fresh instance per test method by default, so this snapshot is taken just
	 * before each test.
	 */
	private final List<File> before = csvFiles();

	private static List<File> csvFiles() {
		return List.of(new File(".").listFiles((dir, name) -> name.endsWith(".csv")));
	}

	List<File> newCsvFiles() {
		// File equality compares pathnames, so a file counts as new only if its path was absent
		// from the snapshot.
		return csvFiles().stream().filter(file -> !before.contains(file)).toList();
	}

	@AfterEach
	void removeNewCsvFiles() {
		newCsvFiles().forEach(File::delete);
	}

	private static BlockChain_2 block(byte[] data, int previousHash, long timeStamp) {
		BlockChain_2 block = new BlockChain_2();
		block.BlockChain(data, previousHash, timeStamp);
		return block;
	}

	@Test
	void hashIsHexOfTheBlockFields() {
		byte[] data = "hello".getBytes();
		String hash = block(data, 0, 1L).calculateBlockHash();
		// Expects 64 lowercase hex digits; each later line changes one field and expects a
		// different hash.
		assertTrue(hash.matches("[0-9a-f]{64}"), hash);
		assertEquals(hash, block("hello".getBytes(), 0, 1L).calculateBlockHash());
		assertNotEquals(hash, block("world".getBytes(), 0, 1L).calculateBlockHash());
		assertNotEquals(hash, block(data, 1, 1L).calculateBlockHash());
		assertNotEquals(hash, block(data, 0, 2L).calculateBlockHash());
	}

	@Test
	void mineBlockFindsHashWithPrefixZeros() {
		BlockChain_2 block = block("hello".getBytes(), 0, 1L);
		String mined = block.mineBlock(block.prefix);
		assertTrue(mined.startsWith("0000"), mined);
		// The recomputed hash must equal the mined one, so mining has to leave the block in the
		// state that produced it.
		assertEquals(mined, block.calculateBlockHash());
	}

	@Test
	void recordStoresHashOnNewestRowAndInCsvFile() throws Exception {
		// Needs a local MySQL database named world with a bitcoin table, and the password in
		// DB_PASSWORD.
		try (Connection con = DriverManager.getConnection("jdbc:mysql://localhost:3306/world", "root",
				System.getenv("DB_PASSWORD"))) {
			// Two default rows let the test check that only the newest row gets the hash while the
			// older stays null.
			con.createStatement().execute("INSERT INTO bitcoin () VALUES (), ()");
			String hash = block("hello".getBytes(), 0, 1L).calculateBlockHash();
			ResultSet rs = con.createStatement()
					.executeQuery("SELECT block_chain_address FROM bitcoin ORDER BY ID DESC LIMIT 2");
			rs.next();
			assertEquals(hash, rs.getString(1));
			rs.next();
			assertNull(rs.getString(1));
			assertEquals(List.of(hash), Files.readAllLines(newCsvFiles().get(0).toPath()));
		}
	}

	@Test
	void unwritableCsvFolderFailsWithTheWriteError() throws Exception {
		// Even root can't create a file in /proc.
		Process start = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp",
				System.getProperty("java.class.path"), "BlockChain.BlockChain_2", "hello", "0")
				.directory(new File("/proc")).redirectErrorStream(true).start();
		// Reading to end of stream waits for the child to exit; merged stderr carries its
		// exception trace.
		String output = new String(start.getInputStream().readAllBytes());
		assertTrue(output.contains("UncheckedIOException"), output);
	}

	@Test
	void addedBlockIsWrittenAndChainValidates() throws Exception {
		BlockChain_2 chain = new BlockChain_2();
		chain.givenBlockchain_whenNewBlockAdded_thenSuccess();
		assertEquals(1, chain.blockchain.size());
		// Unlike readAllLines, readString requires the file to hold exactly the hash, with no line
		// break.
		assertEquals(chain.blockchain.get(0).calculateBlockHash(), Files.readString(newCsvFiles().get(0).toPath()));
		chain.givenBlockchain_whenValidated_thenSuccess();
	}
}
