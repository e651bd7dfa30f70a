/*
 * Stores SoundMenu.muted[0] and the table in record 1 of the named record store: one int, then
 * five pairs of UTF name and int score, written and read in the same order. During name entry, row
 * picks the table line being edited and cursor picks its letter, from 0 to 2; previousLetter and
 * nextLetter step through A to Z, and isDone reports when no '_' is left.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The ranking table of five rows, name and score, kept with the sound setting in one record.
 * Effects.getRank puts a new row at row with the blank name "___"; its letters are then set one by
 * one under cursor.
 */
public class ScoreBoard
{
	private static final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public String[] names = { "---", "---", "---", "---", "---" };
	public int[] scores = new int[5];
	public int row = -1;
	public int cursor = 0;

	public void load(String store)
	{
		try {
			// The true flag creates the store when it is absent; an empty store leaves the
			// defaults in place.
			RecordStore rs = RecordStore.openRecordStore(store, true);
			if (rs.getNumRecords() > 0) {
				// If a read fails partway, the rows read so far stay changed.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				SoundMenu.muted[0] = in.readInt();
				for (int i = 0; i < this.names.length; i++) {
					this.names[i] = in.readUTF();
					this.scores[i] = in.readInt();
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("load record");
			e.printStackTrace();
		}
	}

	public void save(String store)
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(SoundMenu.muted[0]);
			for (int i = 0; i < this.names.length; i++) {
				out.writeUTF(this.names[i]);
				out.writeInt(this.scores[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(store, true);
			// An empty store gets the data through addRecord, which in RMS yields record id 1, the
			// id that load reads.
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("save record");
			e.printStackTrace();
		}
	}

	/**
	 * The ranking screen: rank, name and score of each row over img.
	 */
	public void drawRanking(Graphics g, Image img)
	{
		GraphicsUtil.drawImageRegion(g, img, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(16252698);
		GraphicsUtil.drawText(g, "排  名", 69, 30);
		for (int i = 0; i < this.names.length; i++) {
			// The row being entered is drawn in the highlight colour; rows are 22 pixels apart,
			// starting at y 60.
			g.setColor(i == this.row ? 16737792 : 16777215);
			GraphicsUtil.drawText(g, "" + (i + 1), 30, 60 + i * 22);
			GraphicsUtil.drawText(g, this.names[i], 60, 60 + i * 22);
			GraphicsUtil.drawText(g, "" + this.scores[i], 110, 60 + i * 22);
		}
	}

	/**
	 * The name-entry screen: the new score and its three letters, the one under the cursor marked.
	 */
	public void drawNameEntry(Graphics g, Image img)
	{
		GraphicsUtil.drawImageRegion(g, img, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(16252698);
		GraphicsUtil.drawText(g, "输入名字", 64, 40);
		GraphicsUtil.drawText(g, "" + this.scores[this.row], 70, 70);
		// Needs row set by getRank and a name of at least three characters.
		for (int i = 0; i < 3; i++) {
			GraphicsUtil.drawLabel(g, this.names[this.row].substring(i, i + 1), 66 + i * 16, 100, 16777215, i == this.cursor ? 16737792 : 0);
			GraphicsUtil.drawArrow(g, 66 + i * 16, 90, 2, i == this.cursor ? 16737792 : 0);
			GraphicsUtil.drawArrow(g, 66 + i * 16, 118, 3, i == this.cursor ? 16737792 : 0);
		}
	}

	public void nextPosition()
	{
		if (this.cursor < 2)
			this.cursor++;
	}

	public void previousPosition()
	{
		if (this.cursor > 0)
			this.cursor--;
	}

	public void previousLetter()
	{
		// '_' is not in letters, so indexOf gives -1 and a blank steps back to 'Z', as 'A' does.
		int i = letters.indexOf(this.names[this.row].charAt(this.cursor));
		setLetter(i <= 0 ? 25 : i - 1);
	}

	public void nextLetter()
	{
		// A blank gives -1 + 1 = 0, which is 'A'; 'Z' gives 26 % 26 = 0, which wraps to 'A'.
		setLetter((letters.indexOf(this.names[this.row].charAt(this.cursor)) + 1) % 26);
	}

	private void setLetter(int i)
	{
		String name = this.names[this.row];
		// Rebuilds the name with only the letter under the cursor replaced.
		this.names[this.row] = name.substring(0, this.cursor) + letters.charAt(i) + name.substring(this.cursor + 1);
	}

	public boolean isDone()
	{
		return this.names[this.row].indexOf('_') < 0;
	}

	/**
	 * Takes the new row out again, moving the rows below it up.
	 */
	public void clear()
	{
		// Needs row from getRank; the bottom row comes back as "---" and 0, because the row that
		// getRank pushed out is gone.
		for (int i = this.row; i < this.names.length - 1; i++) {
			this.names[i] = this.names[i + 1];
			this.scores[i] = this.scores[i + 1];
		}
		this.names[this.names.length - 1] = "---";
		this.scores[this.scores.length - 1] = 0;
		this.row = -1;
	}
}
