/*
 * Hands out items one at a time from a shuffled, weighted, comma-joined queue. The queue is stored
 * as a game-state property keyed by "SequenceGenerator:" plus the name, and is rebuilt once it is
 * emptied.
 */
package common;

import engine.SSActivity;

import java.util.ArrayList;
import java.util.Collections;

public class SequenceGenerator {


	private String sequence;
	private String sequenceName;
	private ArrayList<String> items;
	private ArrayList<Integer> weightFactors;

	public SequenceGenerator(String sequenceName, ArrayList<String> items, ArrayList<Integer> weightFactors, boolean resetSequence) {
		this.sequenceName = sequenceName;
		this.items = items;
		this.weightFactors = weightFactors;
		// Clearing the stored queue forces a fresh shuffle on the next getItem.
		if( resetSequence ){
			SSActivity.dcm.setGameStateProperty("SequenceGenerator:" + sequenceName, "");
		}
	}

	public String getItem(){
		String item;
		sequence = SSActivity.dcm.getGameStateProperty("SequenceGenerator:" + sequenceName);
		if( null == sequence || sequence.trim().equals("") ) {
			ArrayList<String> sequenceList = new ArrayList<String>();
			for( int i = 0; i < items.size(); i++ ) {
				// The weights run parallel to the items, so items [a,b] with weights [2,1] queue
				// a, a and b in shuffled order.
				for (int j = 0; j < weightFactors.get(i); j++) {
					sequenceList.add(items.get(i));
				}
			}
			Collections.shuffle(sequenceList);
			sequence = F.toString(sequenceList, ",");
		}
		int posComma = sequence.indexOf(",");
		if( posComma < 0 ) {
			item = sequence;
		} else {
			item = sequence.substring(0, posComma);
		}
		// When no comma remains, the item is the whole queue and the queue empties.
		sequence = item.length() == sequence.length() ? "" : sequence.substring(posComma + 1);
		SSActivity.dcm.setGameStateProperty("SequenceGenerator:" + sequenceName, sequence);
		return item;
	}
}
