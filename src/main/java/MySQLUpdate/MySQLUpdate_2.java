/*
 * Stores a block hash in the database by reading the largest ID in the bitcoin table and writing
 * the hash into that row's block_chain_address column.
 */
package MySQLUpdate;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class MySQLUpdate_2 {
	public void MySQLUpdate(String blockHash) {

		System.out.println("From Mysql UPd Start");
		try (Connection con = DriverManager.getConnection("jdbc:mysql://localhost:3306/world", "root", System.getenv("DB_PASSWORD"))) {

			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery("select MAX(ID) from bitcoin");
			// On an empty table MAX returns NULL, which getInt reads as 0, so the update then
			// targets ID 0.
			int ID = 0;

			while(rs.next()) {
				ID = rs.getInt(1); 
			}
			
			System.out.println("ID=" +ID);
			// store the block hash on the most recent row
			String upd_query="UPDATE bitcoin set block_chain_address = ? where ID = ?";
	
			PreparedStatement preparedStmt = con.prepareStatement(upd_query);
			preparedStmt.setString(1, blockHash);
			preparedStmt.setInt(2, ID);
			preparedStmt.execute();
			System.out.println("From Mysql upd end");

		} 
		catch (Exception e) { System.out.println(e);}

	}

}
