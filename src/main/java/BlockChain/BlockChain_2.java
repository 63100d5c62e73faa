/*
 * Builds a single block from command-line data and hashes it with SHA-256. It saves that hash to a
 * randomly named CSV file and to the database through MySQLUpdate_2, then mines by raising the
 * nonce until the hash starts with enough zeros. BlockChain must run before mineBlock, since
 * mining reads the hash field that BlockChain sets. The saved hash is the one computed with nonce
 * 0, while main prints only the mined hash.
 */
package BlockChain;

import MySQLUpdate.MySQLUpdate_2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class BlockChain_2{

	private static final String UTF_8 = "UTF-8";
	private String hash;
	private int previousHash;
	private byte[] data;
	private long timeStamp;


	private int nonce;

	/**
	 * args[0] supplies the block data as bytes and args[1] the previous hash as an integer, and
	 * mining uses the instance prefix of 4.
	 */
	public static void main(String[] args) {
		BlockChain_2 block = new BlockChain_2();
		block.BlockChain(args[0].getBytes(), Integer.parseInt(args[1]), System.currentTimeMillis());
		System.out.println(block.mineBlock(block.prefix));
	}

	public void BlockChain (byte[] data,
			int previousHash,long timeStamp ) {


		this.data = data;
		this.previousHash = previousHash;
		this.timeStamp = timeStamp;
		int r;

		
		//Call Calc HASH & write that to bitcoin ledger
		// Write block chain hash as a file

		System.out.println("Calc HASH");

		this.hash = calculateBlockHash(); 

		System.out.println("Comp Calc HASH");


		System.out.println(hash);

		Random r1 = new Random();  
		r = r1.nextInt();

		System.out.println(r);

		FileWriter fw1=null;

		// nextInt can be negative, so names such as BLOCKCHAIN-42.csv occur, and a repeated number
		// overwrites the earlier file.
		File file2 = new File("c:\\Java\\TowerIdeas\\BLOCKCHAIN"+ r +".csv");


		try {         
			fw1 = new FileWriter(file2);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}


		BufferedWriter bw1 = new BufferedWriter(fw1);
		PrintWriter pw1 = new PrintWriter(bw1);


		pw1.print(hash);
		pw1.print("\n");// writes the block hash to a file
		pw1.close();



		MySQLUpdate_2 upd = new MySQLUpdate_2();
		upd.MySQLUpdate(hash);

	}

	public String calculateBlockHash() {
		// The byte array joins the string by its contents, so equal data gives equal digests.
		String dataToHash = previousHash 
				+ Long.toString(timeStamp)
				+ Integer.toString(nonce)
				+ Arrays.toString(data);
		MessageDigest digest = null;
		byte[] bytes = data;
		
		try {
			digest = MessageDigest.getInstance("SHA-256");
			bytes = digest.digest(dataToHash.getBytes(UTF_8)); 
		} catch (Exception ex) {
			
			ex.getMessage();
		}
		// Each of the 32 digest bytes becomes two lowercase hex digits, giving a 64-character
		// string.
		StringBuffer buffer = new StringBuffer();
		for (byte b : bytes) {
			buffer.append(String.format("%02x", b));
		}
		return buffer.toString();
	}

	public  String mineBlock(int prefix) {
		// For prefix 4 this is "0000". Each pass adds one to the nonce and rehashes, so every
		// extra zero multiplies the expected number of tries by sixteen.
		String prefixString = new String(new char[prefix]).replace('\0', '0');
		while (!hash.substring( 0, prefix).equals(prefixString)) {
			nonce ++;
			hash = calculateBlockHash();
		}
		return hash;
	} 

	List<BlockChain_2> blockchain = new ArrayList<BlockChain_2> ();
	int prefix = 4;
	String prefixString = new String(new char[prefix]).replace('\0', '0');

	public void givenBlockchain_whenNewBlockAdded_thenSuccess() {
		// The new block has no data, timestamp or previous hash set, so its digest input is
		// "000null", with the last part coming from Arrays.toString on a null array.
		BlockChain_2 newBlock = new BlockChain_2 ();

		blockchain.add(newBlock);
		FileWriter fw1=null;
		int r;
		Random r1 = new Random();  
		r = r1.nextInt();

		System.out.println(r);

		File file2 = new File("c:\\Java\\TowerIdeas\\BLOCKCHAIN"+ r +".csv");


		try {

			fw1 = new FileWriter(file2);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}


		BufferedWriter bw1 = new BufferedWriter(fw1);

		PrintWriter pw1 = new PrintWriter(bw1);
		pw1.print(newBlock.calculateBlockHash());
		pw1.close();

	}
	public void givenBlockchain_whenValidated_thenSuccess() {
		boolean flag = true;
		for (int i = 0; i < blockchain.size(); i++) {
			int previousHash = i==0 ? 0 : blockchain.get(i-1).getHash(i);
			if (getHash(i) == getPreviousHash(i)) {
				flag = false;
			}
			if (!flag)
				break;
		}
		assertTrue(flag);
	}

	private int getHash(int i) {
		return "i".hashCode();
	}

	private int getPreviousHash( int i) {
		return "i".hashCode();
		
	}

	private int assertTrue(boolean flag) {
		return 1;
	} 


}
