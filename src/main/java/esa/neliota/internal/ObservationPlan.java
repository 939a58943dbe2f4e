/*
 * Holds one night's observing schedule as an ordered list of blocks plus a list of Moon positions,
 * and answers time-based questions about both. Blocks are added at either end, slotted in by time
 * with insertBlock, or swapped in as evening and morning flat blocks at the ends of the list. Most
 * block queries walk the list through one shared cursor, blockCounter, which getNextBlock advances
 * and which the type filters, the gap and consistency checks, insertion and the time searches all
 * reset, so any of them restarts an outside walk. Many failed lookups return null or false and
 * store a text in warningMessage, which successful calls never clear. Moon positions set the
 * observation interval and are looked up or extrapolated by date and time.
 */
package esa.neliota.internal;

import esa.neliota.utilities.Declination;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.RightAscension;
import esa.neliota.utilities.TimeInterval;
import esa.neliota.utilities.TimePoint;
import esa.neliota.utilities.TwilightTimePoints;

import java.util.ArrayList;

public class ObservationPlan extends ObservationPlanHeader {
	
	public final static int OBSERVE_RED = 0;
	public final static int OBSERVE_NIR = 1;
	public final static int OBSERVE_RED_NIR = 2;

	
	/**
	 * Moon positions in the order given. The first and last entries set the observation interval,
	 * and the time searches stop at the first later entry, so they rely on ascending time order.
	 */
	private ArrayList<ObjectProperties> observablePositions;
	private ArrayList<ObjectProperties> allPositions;
	private ArrayList<Block> blockSequence;
	/**
	 * Cursor holding the index getNextBlock returns next, so after a call it is one past the block
	 * just returned; 0 means the walk starts from the first block.
	 */
	private int blockCounter;

	
	/**
	 * Last warning text. Only the constructors and failing calls set it; later successful calls
	 * leave an old text in place.
	 */
	private String warningMessage;
	
	
	public ObservationPlan() {
		blockCounter = 0;
		warningMessage = "";
		clear();
	}	// end ObservationPlan
	
	public ObservationPlan(ObservationPlan that) {
		super(that);
		
		clear();
		
		// The getter returns the field itself, so the new plan shares the source's position list
		// object, while its block list starts empty.
		observablePositions = that.getObservableMoonPositions();
		blockCounter = 0;
		
		observationTimeInterval = null;
		
		warningMessage = "";
	}	// end ObservationPlan
	
	
	public void clear() {
		observablePositions = null;
		blockSequence = new ArrayList<Block>();
	}	// end clear
	
	
	/**
	 * Takes the earliest start and the latest end among the first and last Moon blocks and the
	 * first and last Star blocks, relying on each filtered list keeping sequence order. Example:
	 * Moon blocks 21:00 to 23:00 and Star blocks 20:30 to 22:00 give 20:30 to 23:00. With no
	 * blocks, or none of either type, the interval is left as it was.
	 */
	public void generateMoonObservationTimeInterval() {
		ArrayList<BlockMoon>	moonBlocks = getMoonBlockList();
		ArrayList<BlockStar>	starBlocks = getStarBlockList();
		
		TimePoint start = null, end = null;
		if ((moonBlocks != null) && (moonBlocks.size() > 0)) {
			start = moonBlocks.get(0).getStartingPoint();
			end = moonBlocks.get(moonBlocks.size()-1).getEndingPoint();
		}
		if ((starBlocks != null) && (starBlocks.size() > 0)) {
			TimePoint tpStart = starBlocks.get(0).getStartingPoint();
			TimePoint tpEnd = starBlocks.get(starBlocks.size()-1).getEndingPoint();
			
			if (start == null) {
				start = tpStart;
			} else {
				int c = TimePoint.compareTimePoints(tpStart, start);
				if (c<0)	start = tpStart;
			}
			if (end == null) {
				end = tpEnd;
			} else {
				int c = TimePoint.compareTimePoints(tpEnd, end);
				if (c>0)	end = tpEnd;
			}
		}
		
		if ((start != null) && (end != null))
			setObservationTimeInterval(new TimeInterval(start, end));
	}	// end generateMoonObservationTimeInterval
	
	
	/**
	 * Spans from the first block's start to the last block's end, so it is only right while the
	 * list is in time order; gaps between blocks fall inside it.
	 */
	public TimeInterval getFullObservationTimeInterval() {
		if ((blockSequence == null) || (blockSequence.size() == 0)) {
			warningMessage = "There are no blocks.";
			return null;
		}
		
		TimePoint start = blockSequence.get(0).getStartingPoint();
		TimePoint end = blockSequence.get(blockSequence.size()-1).getEndingPoint();

		return new TimeInterval(start, end);
	}	// end getFullObservationTimeInterval
	
	
	
	/**
	 * Keeps the caller's list itself and sets the observation interval from the first and last
	 * entries' requested date and time; an empty list makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	public void addMoonObservablePositions(ArrayList<ObjectProperties> observablePositions) {
		this.observablePositions = observablePositions;
		
		// create an ObservationTimeInterval for the Moon Positions
		ObjectProperties start = this.observablePositions.get(0);
		ObjectProperties end = this.observablePositions.get(this.observablePositions.size()-1);
		setObservationTimeInterval(new TimeInterval(start.requestedDate, start.requestedTime, 
											     	end.requestedDate, end.requestedTime));
	}	// end addMoonObservablePositions
	
	public ArrayList<ObjectProperties> getObservableMoonPositions() { return observablePositions; }
	
	/**
	 * Only null is checked here and in getMoonPositionEnd; an empty loaded list makes the get call
	 * throw.
	 */
	public ObjectProperties getMoonPositionStart() {
		if (observablePositions == null) {
			warningMessage = "There are no observable positions loaded.";
			return null;
		}
		
		return this.observablePositions.get(0);
	}	// end getMoonPositionStart
	
	public ObjectProperties getMoonPositionEnd() {
		if (observablePositions == null) {
			warningMessage = "There are no observable positions loaded.";
			return null;
		}
		
		return this.observablePositions.get(observablePositions.size()-1);
	}	// end getMoonPositionEnd
	
	
	public void addBlockToSequence(Block block) {
		blockSequence.add(block);
	}	// end addBlockToSequence
	
	public void addBlockToStart(Block block) {
		blockSequence.add(0, block);
	}	// end addBlockToStart
	
	/**
	 * Slots a block in by time: it walks the list, returns false at the first block it overlaps,
	 * and inserts before the first block whose start is at or after the new block's end; if none
	 * qualifies it appends. An empty list or one failing checkBlockTimeConsistency is refused.
	 * Example: with 20:00 to 21:00 and 22:00 to 23:00, adding 21:15 to 21:45 passes the first
	 * block (21:45 is after 20:00) and goes in before the second, at index 1.
	 */
	public boolean insertBlock(Block blockToBeAdded) {
		Block block = null;
		
		TimePoint addEnd = null;
		TimePoint start = null, end = null;
		
		TimeInterval ti = null;
		
		// reset pointer in the block list
		resetBlockCounter();
		
		// check for empty block list
		int nBlocks = getNumberOfBlocks();
		if (nBlocks <= 0)
			return false;
		
		// check block consistency
		if (!checkBlockTimeConsistency())
			return false;
		
		boolean found = false;
		boolean inserted = false;
		
		// get times of the provided time interval
		blockToBeAdded.getStartingPoint();
		addEnd = blockToBeAdded.getEndingPoint();
		TimeInterval addTI = blockToBeAdded.getTimeInterval();
				
		while ((blockCounter < nBlocks) && (!found)) {
			// get next block
			block = getNextBlock();
			ti = block.getTimeInterval();
			
			if (TimeInterval.overlap(ti, addTI)) {
				return false;
			} else {
				// get block start and end times
				start = block.getStartingPoint();
				end = block.getEndingPoint();
				
				// check if block to be added is w/in the missing times
				int c = TimePoint.compareTimePoints(addEnd, start);
				if (c <= 0) {		// insert new block here (before the current one)
					// getNextBlock has already moved the cursor one past the current block, so
					// blockCounter-1 is the current block's index and the new block takes it,
					// pushing the current one right.
					blockSequence.add(blockCounter-1, blockToBeAdded);
					
					found = true;
					inserted = true;
				}
			}
		}	// end while
		
		// reset block counter to initiate next search
		resetBlockCounter();
		
		// if not found yet, append block at end of list
		if (!found) {
			// Reached when no block starts at or after the new block's end and none overlapped it,
			// so the new block goes last.
			addBlockToSequence(blockToBeAdded);
			inserted = true;
		}
		
		return inserted;
	}	// end insertBlock
	
	/**
	 * Index 0 holds the evening flat when it is a BlockFlat; an existing one is removed first so
	 * the new one replaces it rather than stacking.
	 */
	public void addEveningFlatBlock(BlockFlat eveningFlatBlock) {
		// remove evening flat block if exists
		if (hasEveningFlatBlock())
			blockSequence.remove(0);
		
		// insert the new block
		addBlockToStart(eveningFlatBlock);
	}	// end addEveningFlatBlock
	
	/**
	 * The morning flat is the last block, or the one before it when the last is a BlockDark; it is
	 * overwritten in place so a trailing dark block stays last. A single block that is a flat
	 * counts as both evening and morning flat, so it gets replaced here too.
	 */
	public void addMorningFlatBlock(BlockFlat morningFlatBlock) {
		// remove morning flat block if exists
		if (hasMorningFlatBlock()) {
			int idx = blockSequence.size()-1;
			if (!(blockSequence.get(idx) instanceof BlockFlat)) idx = idx - 1;
			blockSequence.set(idx, morningFlatBlock);
			return;
		}
		
		// insert the new block
		addBlockToSequence(morningFlatBlock);
	}	// end addMorningFlatBlock
	
	public boolean hasEveningFlatBlock() {
		if (blockSequence.isEmpty()) return false;
		Block block = blockSequence.get(0);
		if (block instanceof BlockFlat)
			return true;
		
		return false;
	}	// end hasEveningFlatBlock
	
	/**
	 * True when the last block is a BlockFlat, or when the last is a BlockDark and the one before
	 * it is a BlockFlat.
	 */
	public boolean hasMorningFlatBlock() {
		if (blockSequence.isEmpty()) return false;
		Block block = blockSequence.get(blockSequence.size()-1);
		if ((block instanceof BlockDark) && (blockSequence.size() > 1)) block = blockSequence.get(blockSequence.size()-2);
		if (block instanceof BlockFlat)
			return true;
		
		return false;
	}	// end hasMorningFlatBlock
	
	/**
	 * Returns the block at the cursor and advances it. Past the end it resets the cursor to 0 and
	 * returns null, so the next call starts again from the first block.
	 */
	public Block getNextBlock() {		
		if ((blockCounter >= 0) && (blockCounter < blockSequence.size())) {
			blockCounter = blockCounter + 1;
			return blockSequence.get(blockCounter-1);
		}
		
		blockCounter = 0;
		warningMessage = "The end of the list has been reached.";
		return null;
	}	// end getNextBlock
	
	/**
	 * Returns the block before the one getNextBlock last returned: after two calls the cursor is 2
	 * and index 0 comes back. Before any call, or right after the first, there is none.
	 */
	public Block getPreviousBlock() {
		if ((blockCounter > 1) && (blockCounter <= blockSequence.size())) {
			return blockSequence.get(blockCounter-2);
		}
		
		warningMessage = "There is no previous block.";
		return null;
	}	// end getPreviousBlock
	
	public Block getFirstBlock() {
		if ((blockSequence == null) || (blockSequence.size() == 0)) {
			warningMessage = "There are no blocks.";
			return null;
		}
		
		return blockSequence.get(0);
	}	// end getFirstBlock
	
	public Block getLastBlock() {
		if ((blockSequence == null) || (blockSequence.size() == 0)) {
			warningMessage = "There are no blocks.";
			return null;
		}
		
		return blockSequence.get(blockSequence.size()-1);
	}	// end getLastBlock
	
	private void resetBlockCounter() { blockCounter = 0; }
	
	public int getNumberOfBlocks() {
		if (blockSequence != null)
			return blockSequence.size();
		
		return 0;
	}	// end getNumberOfBlocks
	
	/**
	 * Returns the list object itself, so changes made through it change this plan.
	 */
	public ArrayList<Block> getBlockList() { return blockSequence; }
	
	/**
	 * Keeps sequence order, as do the three filters below; null on an empty sequence but an empty
	 * list when no block is a BlockMoon. The cursor reset plays no part in the index loop, yet it
	 * still restarts any walk in progress.
	 */
	public ArrayList<BlockMoon> getMoonBlockList() {
		if ((blockSequence == null) || (blockSequence.size() == 0)) {
			warningMessage = "There are no blocks.";
			return null;
		}
		
		ArrayList<BlockMoon> moonBlocks = new ArrayList<BlockMoon>();
		
		resetBlockCounter();
		Block block = null;
		for (int i=0; i < blockSequence.size(); i++) {
			block = blockSequence.get(i);
			
			if (block instanceof BlockMoon)
				moonBlocks.add((BlockMoon)block);
		}
		
		return moonBlocks;
	}	// end getMoonBlockList
	
	public ArrayList<BlockStar> getStarBlockList() {
		if ((blockSequence == null) || (blockSequence.size() == 0)) {
			warningMessage = "There are no blocks.";
			return null;
		}
		
		ArrayList<BlockStar> starBlocks = new ArrayList<BlockStar>();
		
		resetBlockCounter();
		Block block = null;
		for (int i=0; i < blockSequence.size(); i++) {
			block = blockSequence.get(i);
			
			if (block instanceof BlockStar)
				starBlocks.add((BlockStar)block);
		}
		
		return starBlocks;
	}	// end getStarBlockList
	
	public ArrayList<BlockFlat> getFlatBlockList() {
		if ((blockSequence == null) || (blockSequence.size() == 0)) {
			warningMessage = "There are no blocks.";
			return null;
		}
		
		ArrayList<BlockFlat> flatBlocks = new ArrayList<BlockFlat>();
		
		resetBlockCounter();
		Block block = null;
		for (int i=0; i < blockSequence.size(); i++) {
			block = blockSequence.get(i);
			
			if (block instanceof BlockFlat)
				flatBlocks.add((BlockFlat)block);
		}
		
		return flatBlocks;
	}	// end getFlatBlockList
	
	public ArrayList<BlockDark> getDarkBlockList() {
		if ((blockSequence == null) || (blockSequence.size() == 0)) {
			warningMessage = "There are no blocks.";
			return null;
		}
		
		ArrayList<BlockDark> darkBlocks = new ArrayList<BlockDark>();
		
		resetBlockCounter();
		Block block = null;
		for (int i=0; i < blockSequence.size(); i++) {
			block = blockSequence.get(i);
			
			if (block instanceof BlockDark)
				darkBlocks.add((BlockDark)block);
		}
		
		return darkBlocks;
	}	// end getDarkBlockList
	
	/**
	 * Lists the free time between neighbouring blocks: whenever a block ends before the next one
	 * starts, the span between them is added. Example: 20:00 to 21:00 then 21:30 to 22:00 gives
	 * one gap, 21:00 to 21:30; touching blocks give none.
	 */
	public ArrayList<TimeInterval> getGapsInObservation() {
		ArrayList<TimeInterval> gaps = new ArrayList<TimeInterval>();
		
		Block block = null;
		TimePoint prev = null, curr = null;
		
		// reset pointer in the block list
		resetBlockCounter();
				
		// check for empty block list
		int nBlocks = getNumberOfBlocks();
		// Checked before consistency, which returns false for an empty list, so an empty plan
		// gives an empty list rather than null.
		if (nBlocks <= 0)
			return gaps;
		
		// check block consistency
		if (!checkBlockTimeConsistency()) {
			warningMessage = "There is not time consistency with the blocks' ending - starting time.";
			return null;
		}
			
		// get first block and its ending time
		block = getNextBlock();
		prev = block.getEndingPoint();
		
		while (blockCounter < nBlocks) {
			// get next block
			block = getNextBlock();
			
			// get the start time
			curr = block.getStartingPoint();
			
			// check for gap
			int c = TimePoint.compareTimePoints(prev, curr);
			if (c < 0) {		// there is a gap
				gaps.add(new TimeInterval(prev, curr));
			}
			
			// keep the end time for the next iteration of the loop
			prev = block.getEndingPoint();
		}	// end while
		
		// reset block counter to initiate next search
		resetBlockCounter();
		
		return gaps;
	}	// end getGapsInObservation
	
	/**
	 * True when each block starts no earlier than the previous block ends: 21:00 to 22:00 after
	 * 20:00 to 21:00 passes, but after 20:00 to 21:30 it fails. An empty list gives false, a
	 * single block true. A block's own start and end are not compared.
	 */
	public boolean checkBlockTimeConsistency() {
		boolean ok = true;
		
		Block block = null;
		TimePoint prev = null, curr = null;
				
		// reset pointer in the block list
		resetBlockCounter();
				
		// check for empty block list
		int nBlocks = getNumberOfBlocks();
		if (nBlocks <= 0)
			return false;
		
		// get first block and its ending time
		block = getNextBlock();
		prev = block.getEndingPoint();
		
		while ((blockCounter < nBlocks) && ok) {
			// get next block
			block = getNextBlock();
			
			// get the start time
			curr = block.getStartingPoint();
			
			// check for overlap
			int c = TimePoint.compareTimePoints(prev, curr);
			if (c > 0) {		// end of prev block is later than curr block start
				ok = false;
			} else {			// keep the end time for the next iteration of the loop
				prev = block.getEndingPoint();
			}
		}	// end while
		
		// reset block counter to initiate next search
		resetBlockCounter();
		
		return ok;
	}	// end checkBlockTimeConsistency
	
	/**
	 * Evening events (sunset and the three twilight ends) take the first record's date and morning
	 * events (the three twilight starts and sunrise) take the second's, so the night spans the two
	 * dates.
	 */
	public void addTwilightInfo(SunRiseSetTwilight before, SunRiseSetTwilight after) {
		this.twilightInfo = new TwilightTimePoints();
		
		this.twilightInfo.sunset = new TimePoint(before.date, before.setTime);
		this.twilightInfo.civilTwilightEnd = new TimePoint(before.date, before.civilTwilightEnd);
		this.twilightInfo.nauticalTwilightEnd = new TimePoint(before.date, before.nauticalTwilightEnd);
		this.twilightInfo.astronomicalTwilightEnd = new TimePoint(before.date, before.astronomicalTwilightEnd);
		
		this.twilightInfo.astronomicalTwilightStart = new TimePoint(after.date, after.astronomicalTwilightStart);
		this.twilightInfo.nauticalTwilightStart = new TimePoint(after.date, after.nauticalTwilightStart);
		this.twilightInfo.civilTwilightStart = new TimePoint(after.date, after.civilTwilightStart);
		this.twilightInfo.sunrise = new TimePoint(after.date, after.riseTime);
	}	// end addTwilightInfo
	
	
	/**
	 * Linear scan for the first position strictly later than the given moment; a position at
	 * exactly that moment is skipped. Returns null without a warning when none is later.
	 */
	public ObjectProperties getNextMoonPosition(FullDate date, FullTime time) {
		if (this.observablePositions == null) {
			warningMessage = "There are no observable positions loaded.";
			return null;
		}
		
		ObjectProperties moonPos = null;
		
		boolean search = true;
		int i = 0;
		ObjectProperties temp = null;
		int sz = this.observablePositions.size();
		while (search && (i<sz)) {
			temp = this.observablePositions.get(i);
			if (TimeInterval.compareDateTime(date, time, temp.requestedDate, temp.requestedTime) < 0) {
				moonPos = temp;
				search = false;
			}
			i++;
		}
		
		return moonPos;
	}	// end getNextMoonPosition
	
	/**
	 * Finds the index i of the first position later than the moment, then builds a position from
	 * the entry just before it. It needs 0 < i < size: a moment before the first entry gives i =
	 * 0, one at or after the last gives i = size, and both return null with a warning. A moment
	 * equal to an entry's time moves past it, so that entry is used with zero elapsed seconds.
	 */
	public ObjectProperties getCurrentMoonPosition(FullDate date, FullTime time) {
		if (this.observablePositions == null) {
			warningMessage = "There are no observable positions loaded.";
			return null;
		}
		
		ObjectProperties moonPosBefore = null;
		ObjectProperties moonPosAfter = null;
		ObjectProperties moonPos = null;
		
		boolean search = true;
		int i = 0;
		ObjectProperties temp = null;
		int sz = this.observablePositions.size();
		while (search && (i<sz)) {
			temp = this.observablePositions.get(i);
			if (TimeInterval.compareDateTime(date, time, temp.requestedDate, temp.requestedTime) < 0) {
				moonPosAfter = temp;
				search = false;
			} else
				i++;
		}
		
		if ((i < sz) && (i > 0)) {
			moonPosBefore = this.observablePositions.get(i-1);
			
			// interpolate between these two positions for the requested date and time
			moonPos = interpolatePosition(moonPosBefore, moonPosAfter, date, time);
		} else {
			warningMessage = "The requested position is not found in between the loaded ones.";
			return null;
		}
		
		return moonPos;
	}	// end getCurrentMoonPosition
	
	/**
	 * The result depends on pos0's coordinates and rates and on the time elapsed since pos0,
	 * moving linearly from pos0.
	 */
	private ObjectProperties interpolatePosition(ObjectProperties pos0, ObjectProperties pos1, FullDate date, FullTime time) {
		// calculate number of seconds from the basic position of the object
		ObjectProperties pos = new ObjectProperties();

		TimeInterval ti = new TimeInterval(new TimePoint(pos0.requestedDate, pos0.requestedTime),
									       new TimePoint(date, time));
		// The cast drops fractional seconds.
		int sec = (int)ti.getDurationSeconds();
		
		double ra = pos0.RA.convertToDecimalHours();
    	double dec = pos0.Dec.convertToDecimalDegrees();
    	
    	// The division by 15 turns degrees into hours of right ascension. Example: RA_rate 36 over
    	// 600 s gives 36*600/3600 = 6, then 0.4 hours added; Dec_rate 36 over 600 s adds 6
    	// degrees.
    	double raOff = (pos0.RA_rate*sec / 3600.0) / 15.0;
    	double decOff = (pos0.Dec_rate*sec / 3600.0);
    	
    	ra = ra + raOff;
    	dec = dec + decOff;
    	
    	pos.RA = new RightAscension(ra, false);
    	pos.Dec = new Declination(dec);
    	pos.RA_rate = pos0.RA_rate;
    	pos.Dec_rate = pos0.Dec_rate;
    	pos.requestedDate = new FullDate(date);
    	pos.requestedTime = new FullTime(time);

		return pos;
	}	// end interpolatePosition
	
	/**
	 * Returns the first block in list order whose start is at or after the moment, skipping
	 * non-Moon blocks when returnOnlyMoon is set; null if there is none. On success the cursor
	 * sits just past the found block, so getPreviousBlock then returns the block before it. With
	 * no match the walk runs off the end, where getNextBlock resets the cursor and stores its
	 * end-of-list warning.
	 */
	public Block getNextBlock(FullDate date, FullTime time, boolean returnOnlyMoon) {
		if ((blockSequence == null) || (blockSequence.size() == 0)) {
			warningMessage = "There are no blocks.";
			return null;
		}
		
		Block foundBlock = null;
		
		boolean search = true;
		resetBlockCounter();
		
		Block block = getNextBlock();
		while (search && (block != null)) {
			TimePoint tp = block.getStartingPoint();
			if (TimeInterval.compareDateTime(date, time, tp.date, tp.time) <= 0) {
				if (returnOnlyMoon) {
					if (block instanceof BlockMoon) {
						// we found MoonBlock, which is after current time -> return it
						foundBlock = block;
						search = false;
					} else
						block = getNextBlock();
				} else {	// return any kind of block
					foundBlock = block;
					search = false;
				}
			} else
				block = getNextBlock();
		}
		
		return foundBlock;
	}	// end getNextBlock
	
	/**
	 * Returns the first block whose start is strictly before and whose end is strictly after the
	 * moment. A moment on a boundary matches neither side: with 20:00 to 21:00 and 21:00 to 22:00,
	 * 21:00 gives null.
	 */
	public Block getCurrentBlock(FullDate date, FullTime time) {
		if ((blockSequence == null) || (blockSequence.size() == 0)) {
			warningMessage = "There are no blocks.";
			return null;
		}
		
		Block foundBlock = null;
		
		boolean search = true;
		resetBlockCounter();
		
		Block block = getNextBlock();
		while (search && (block != null)) {
			TimePoint tpStart = block.getStartingPoint();
			TimePoint tpStop = block.getEndingPoint();
			if ( (TimeInterval.compareDateTime(date, time, tpStart.date, tpStart.time) > 0) && 
				 (TimeInterval.compareDateTime(date, time, tpStop.date, tpStop.time) < 0)) {
				foundBlock = block;
				search = false;
			} else
				block = getNextBlock();
		}
		
		return foundBlock;
	}	// end getCurrentBlock
	
	
	
	/**
	 * Hands back a new String built from the stored text.
	 */
	public String getWarningMessage() { return new String(warningMessage); }

	
}	// end class ObservationPlan
