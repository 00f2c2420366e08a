/*
 * Shows and records a five-entry high-score table kept in the record store named "A". The inner
 * store fills its parallel arrays from the records, highest score first, or writes five
 * placeholder records when they cannot be read. A positive score opens a form for a
 * three-character name; any other score lists the five formatted entries. Submitting the name
 * inserts the score into the arrays and rewrites every record by its saved id before the midlet is
 * asked to show the table, while the other command returns to the menu.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

//=============================================================================
class HighScoreForm extends Form implements CommandListener
{
	private HighScoreStore store = new HighScoreStore(); 

    TextField nameField;
    int level, score;

    public HighScoreForm(int score, int level)
    {
        super ("Sk\u00f3re");

        this.score = score;
        this.level = level;

        // Entry mode: the field is prefilled with the last stored name and capped at three
        // characters, matching the name padding in formatEntry. Command types follow role, not
        // label: BACK here submits and OK in the other branch leaves, because commandAction
        // switches on the type.
        if (score > 0)
        {
            nameField = new TextField ("Va\u0161e jm\u00e9no", store.playerName, 3, TextField.ANY);
            append(nameField);

            addCommand(new Command("Ok", Command.BACK, 1));
        } else
        {
            addCommand(new Command("Zp\u011bt", Command.OK, 1));
            
            for (int i=0; i<5; i++)
            	append(new StringItem("", store.formatEntry(i)+"\n"));
        }

        setCommandListener(this);
    }

    public void commandAction (Command c, Displayable d)
    {
        switch (c.getCommandType())
        {
        case Command.BACK:
            // nameField is set here, since the BACK command exists only when the constructor built
            // the field; the name is kept even when the score does not place.
            store.addScore(nameField.getString(), score, level);
            store.saveScores();
			
            store = null;
            MainMidlet.showHighScores(0, 0);
            break;

        case Command.OK:
            store = null;
            MainMidlet.showMenu();
            break;
        }
        

    }
	
	//---------------------------------------------------------------------
	// Trida reprezentujici seznam nejlepsich hraci
	//---------------------------------------------------------------------
	
	public class HighScoreStore implements RecordComparator
	{
		/**
		 * Parallel arrays indexed by rank, 0 being best; recordIds[i] is the record that
		 * saveScores overwrites for slot i.
		 */
		public int[    ] recordIds = new int[5];
		public String[ ] names     = new String[5];
		public int[    ] scores    = new int[5];
		public int[    ] levels    = new int[5];
	
		/**
		 * Each record carries a copy of this name, so after loading it holds the value from the
		 * last record read.
		 */
		public String playerName = "";
		
		public HighScoreStore()
		{
			clearEntries();
			
			// loadScores returns false when the store cannot be opened without creating it or a
			// record fails to parse, and createRecords then stores the placeholder entries set by
			// clearEntries.
			if (!loadScores())
				createRecords();
		}
		
	    //---------------------------------------------------------------------
	    // Ridici metoda pro trideni seznamu podle uspechu
	    //---------------------------------------------------------------------
		
		public int compare(byte[] rec1, byte[] rec2)
		{
			// Records begin with level then score as two ints, and a record that cannot be read
			// counts as score 0. A lower score yields FOLLOWS, so the enumeration runs highest
			// first: scores 120 and 80 give PRECEDES for the first.
			int score1 = 0;
			int score2 = 0;
			
		    DataInputStream dis = new DataInputStream (
		    		                new ByteArrayInputStream (rec1));
			
			try
			{
				dis.readInt(); // preskoc level
				score1 = dis.readInt(); // a z ostatku precti score
			
				dis.close();
			}
			catch (Exception e)
			{
				dis = null;
			}
			
		    dis = new DataInputStream (
                        new ByteArrayInputStream (rec2));

			try
			{
				dis.readInt();
				score2 = dis.readInt();
				
				dis.close();
			}
			catch (Exception e)
			{
				dis = null;
			}
			
			// porovnej vysledky
			if (score1 == score2)
				return RecordComparator.EQUIVALENT;
			else
			if (score1 < score2)
				return RecordComparator.FOLLOWS;
			else
				return RecordComparator.PRECEDES;
		}

	    //---------------------------------------------------------------------
	    // Napln seznam vychozimi hodnotami
		// (pro prvni spusteni hry, kdyz je rs prazdny)
	    //---------------------------------------------------------------------
		
		public void clearEntries()
		{
			for (int i=0; i<5; i++)
			{
				names[i]  = "???";
				scores[i] = 0;
				levels[i] = 0;
			}
		}
	
		//---------------------------------------------------------------------
	    // Zavri record store
		//---------------------------------------------------------------------
		
		private void closeStore(RecordStore rs)
		{
			if (rs != null)
				try
				{
					rs.closeRecordStore();
				}
				catch (Exception e)
				{
				}
		}
	
	    //---------------------------------------------------------------------
	    // Uloz vychozi stav high score do RMS
	    //---------------------------------------------------------------------
		
		private void createRecords()
		{
			RecordStore rs = null;
			
			try
			{
				rs = RecordStore.openRecordStore("A", true);
				
				// Records are added only to an empty store, so existing data is kept and recordIds
				// keeps its prior values.
				if (rs.getNumRecords() == 0)
				{
					for (int i=0; i<5; i++)
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
					    DataOutputStream dos = new DataOutputStream (baos);
					    
					    // Record layout shared with loadScores and saveScores: int level, int
					    // score, UTF name, UTF last player name.
					    dos.writeInt(levels[i]);
					    dos.writeInt(scores[i]);
					    dos.writeUTF(names[i]);
					    dos.writeUTF(playerName); // last played player name
					    
					    // uloz do recordstore
					    recordIds[i] = rs.addRecord (baos.toByteArray(), 0, 
		                        					 baos.toByteArray().length);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			} 
			finally
			{
				closeStore(rs);
				rs = null;
			}
			
		}
	
	    //---------------------------------------------------------------------
	    // Nacti high score z RMS
	    //---------------------------------------------------------------------
		
		public boolean loadScores()
		{
			RecordStore rs = null;
			
			try
			{
				rs = RecordStore.openRecordStore ("A", false);
				
				// roztridit zaznamy integrovanym comparatorem
				RecordEnumeration re = rs.enumerateRecords (null, this, false);
				byte[ ] bytes;
				int     i = 0;
				
				while (re.hasNextElement())
				{
					recordIds[i] = re.nextRecordId();
					bytes = rs.getRecord(recordIds[i]);
					
                    DataInputStream dis = new DataInputStream (
		                                    new ByteArrayInputStream (bytes));
				    
					levels[i] = dis.readInt();
					scores[i] = dis.readInt();
					names[i] = dis.readUTF();
					playerName = dis.readUTF();

					i ++;
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			} 
			finally
			{
				closeStore(rs);
				rs = null;
			}
			
			return true;
		}
	    //---------------------------------------------------------------------
	    // Uloz vysledky do RMS
	    //---------------------------------------------------------------------
		
		public void saveScores()
		{
			RecordStore rs = null;

			try
			{
				// Opened without create, so the store must already exist; each slot overwrites the
				// record whose id was stored on load or creation, keeping the count at five.
				rs = RecordStore.openRecordStore("A", false);
				
				for (int i=0; i<5; i++)
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
				    DataOutputStream dos = new DataOutputStream (baos);
				    
				    dos.writeInt(levels[i]);
				    dos.writeInt(scores[i]);
				    dos.writeUTF(names[i]);
				    dos.writeUTF(playerName); // last played player name
				    
				    // uloz do recordstore
                    rs.setRecord (recordIds[i], baos.toByteArray(), 0, 
                        		  baos.toByteArray().length);
				}
			}
			catch (Exception e)
			{
				System.err.println("***err saving rs");
				e.printStackTrace();
				return;
			} 
			finally
			{
				closeStore(rs);
				rs = null;
			}

		}
		
	    //---------------------------------------------------------------------
	    // Vraci, zda dane score by se tykalo high score listu
	    //---------------------------------------------------------------------

	    public boolean isHighScore(int score)
	    {
	        return (score > scores[4]);
	    }
	    
	    //---------------------------------------------------------------------
	    // Pridej score do seznamu
	    //---------------------------------------------------------------------

	    public void addScore (String name, int score, int level)
	    {
	    	playerName = name; // zapamatuj si posledniho jmena
	    	
	    	if (!isHighScore(score))
                return;
	    	
            int oldpos = -1;
            
            System.err.println("!isNew");
            
            for (int i=0; i<5; i++)
            {
                System.err.print("name= "+names[i]);
                System.err.print("score="+scores[i]);
                System.err.print("level="+levels[i]);
                System.err.println("");
            }
            
            // jak je dobre skore
            for (int i=0; i<5; i++)
            {
                // The first slot holding a lower score becomes the insert position, so equal
                // scores stay ahead of the new one. Example: scores 90,70,50,30,10 and a new 60
                // give position 2.
                if (score > scores[i])
                {
                    System.err.println("best of "+i);
                    oldpos=i;
                    break;
                }
            }

            // Shifts slots oldpos through 3 down one and drops slot 4; with position 2, slots 3
            // and 2 move to 4 and 3 before the new entry fills 2. At position 4 the loop does not
            // run and the last entry is simply replaced.
            for (int i=3; i>=oldpos; i--)
            {
                System.err.println("i="+i);

                names[i+1]  = names[i];
                scores[i+1] = scores[i];
                levels[i+1] = levels[i];
            }

            names[oldpos]  = name;
            scores[oldpos] = score;
            levels[oldpos] = level;
	    }
	    
	    //---------------------------------------------------------------------
	    // formatuj zaznam
	    //---------------------------------------------------------------------
	    
		public String formatEntry(int i)
		{
			String s1 = names[i];
			String s2 = ""+scores[i];
			String s3 = ""+levels[i];
			
			// The name is left-padded with spaces to three characters, the score with zeros to
			// four digits and the level to two; longer values stay as they are. Example: slot 0
			// with "AB", 75 and level 3 gives "1. AB:0075-L03".
			for (int kk=s1.length(); kk<3; kk++) s1 = " "+s1;
			for (int kk=s2.length(); kk<4; kk++) s2 = "0"+s2;
			for (int kk=s3.length(); kk<2; kk++) s3 = "0"+s3;
			
			return ""+(i+1)+"."+s1+":"+s2+"-L"+s3;
		}

	}
}
