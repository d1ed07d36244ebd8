package com.beltetro.conf;

import com.beltetro.core.DVLog;
import com.beltetro.core.UniVector;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a sectioned key/value file into one byte buffer and keeps only offsets into it. Nodes are
 * "[name]" lines and elements are "key" or "key=value" lines; both are indexed by chained hash
 * tables.
 */
public class ConfigReader implements ConfigStructure {
	byte [] tampone;
	byte [] provvisorio = null;
	
	int dimensione=0;
	int contatore=0;
	int conto=0;
	
	int controllo;
	int regimeDiLettura=0;
	int primoByte=0;
	int regimeDiScrittura;
	
	int Cursore=0;
	int Limitatore=0;
	int PosizioneDiSimboloPrecedente;
	
	int ContoHashQta;
	int ContoHashMask;
	int ContatoreHashTotale;
	
	int ProvLunghezza;

	int ContoTotale=0;
	int ContatoreTotale=0;

	private void InizializzareCursore(){
		Cursore=primoByte;
		Limitatore = dimensione;
	}
	private void InizializzareCursore(int inizio, int termine){
		Cursore=inizio;
		Limitatore = termine;
	}

	/**
	 * Returns 0xFFFF once the cursor reaches the limit, and callers treat that as end of input.
	 * The char's start position goes to PosizioneDiSimboloPrecedente, which later marks the end
	 * offset of a scanned token. Modes 1 and 2 combine two bytes, low byte first or high byte
	 * first.
	 */
	private char OttenereChar(){
		char b=0xFFFF;
		PosizioneDiSimboloPrecedente=Cursore;
		if(Cursore<Limitatore){
			b=(char)tampone[Cursore++];
		}
		if(Cursore<Limitatore && regimeDiLettura >0){
			switch(regimeDiLettura){
			case 1:
				b+=(tampone[Cursore++] <<8);
				break;
			case 2:
				b<<=8;
				b+=tampone[Cursore++];
				break;
			case 3:
				if(b>=0x80){
					b<<=8;
					b+=tampone[Cursore++];
				}
				break;
			}
		}
		return b;
	}
	private void StabilireContoTotale(int vconto){
		if( conto > ContoTotale){
			ContoTotale=vconto;
			tiponome		= new int[ContoTotale];
			tiponometermine	= new int[ContoTotale];
			tipoinizio		= new int[ContoTotale];
			tipotermine		= new int[ContoTotale];
			ContatoreHashInizio=new int[ContoTotale];
			ContatoreHashMask=new int[ContoTotale];
			ContoProssimo=new int[ContoTotale];
		}
	}
	private void StabilireContatoreTotale(int vcontatore){
		if( vcontatore > ContatoreTotale){
			ContatoreTotale=vcontatore;
			tipo			= new int[ContatoreTotale];
			lunghezza		= new int[ContatoreTotale];
			chiave			= new int[ContatoreTotale];
			chiaveTermine	= new int[ContatoreTotale];
			valore			= new int[ContatoreTotale];
			valoreTermine	= new int[ContatoreTotale];
			ContatoreSeguente=new int[ContatoreTotale];
		}
	}
	public ConfigReader(String nome, int strg){
        Configurazione=nome;
		controllo=strg;
		regimeDiScrittura=strg & 0x07;
		dimensione=0;
		RandomAccessFile f = null;
		try {
			f = new RandomAccessFile(nome, "r");
			dimensione = (int)f.length();
			tampone = new byte[dimensione];
			dimensione = f.read(tampone, 0, dimensione);
		} catch (IOException e) {
			DVLog.printlnError("ConfigReader:",e);
		}finally{
			if(f != null)
				try {
					f.close();
					File fgh=new File(nome);
					lastupdate=fgh.lastModified();
				} catch (IOException e) {
				}
		}
		if( dimensione > 1){
			int b0 = tampone[0] & 0xFF;
			int b1 = tampone[1] & 0xFF;
			if(b0 == 0xFF && b1 == 0xFE){
				regimeDiLettura=1;
				primoByte=2;
			}
			if(b0 == 0xFE && b1 == 0xFF){
				regimeDiLettura=2;
				primoByte=2;
			}
			if( b0 == 0xEF && b1 == 0xBB && dimensione > 2 && (tampone[2] & 0xFF) == 0xBF){
				regimeDiLettura=3;
				primoByte=3;
			}
			if( (strg & 0x10) != 0 )
				regimeDiScrittura= regimeDiLettura;
		}
		
		char b;
		InizializzareCursore();
		// The first pass only counts nodes and elements so the arrays can be sized. Lines starting
		// with CR, LF, '-', '/' or space are skipped. An element seen before any '[' opens an
		// implicit unnamed node.
		while( Cursore < dimensione){
			b=OttenereChar();
			if(b=='['){
				conto++;
			}else if(	b!=0x0D &&
						b!=0x0A &&
						b!='-' &&
						b!='/' &&
						b!=' '
					){
				if(conto==0)
					conto++;
				contatore++;
			}
			while( b!=0x0A && b!=0xFFFF)
				b=OttenereChar();
		}
		
		// Arrays always get at least 2 node slots and 20 element slots.
		StabilireContoTotale(conto > 2 ? conto : 2);
		StabilireContatoreTotale( contatore > 20 ? contatore : 20);
		
		conto=0;contatore=0;
		
		// The second pass applies the same line rules as the count pass, so the indices match the
		// sized arrays.
		InizializzareCursore();
		while(Cursore < dimensione){
			b=OttenereChar();
			if(b=='['){
				tiponome[conto]=Cursore;
				tipoinizio[conto]=contatore;
				// Set now so that a node with no elements has size 0.
				tipotermine[conto]=contatore; //for case if empty
				while( Cursore < dimensione && (b=OttenereChar()) != 0x0D && b!=0x0A && b!=']');
				// The name ends at the char that stopped the scan, normally ']'.
				tiponometermine[conto++]=PosizioneDiSimboloPrecedente;
			}else if(	b!=0x0D &&
					b!=0x0A &&
					b!='-' &&
					b!='/' &&
					b!=' '
				){

				if(conto==0){
					// The implicit leading node gets an empty name.
					tiponome[0]=0;
					tiponometermine[0]=0;
					tipotermine[0]=contatore;
					tipoinizio[0]=contatore;
					conto++;
				}
				tipo[contatore]=conto-1;
				chiave[contatore]=PosizioneDiSimboloPrecedente;
				// At the end of input OttenereChar gives 0xFFFF and the token ends after its last char.
				while( (b=OttenereChar()) != 0x0D && b!=0x0A && b!='=' && b!=0xFFFF);
				chiaveTermine[contatore]=PosizioneDiSimboloPrecedente;
				// Without '=' the value is empty, with offsets 0 and 0.
				if( b!='='){
					valore[contatore]=0;
					valoreTermine[contatore]=0;
				}else{
					valore[contatore]=Cursore;
					while( (b=OttenereChar()) != 0x0D && b!=0x0A && b!=0xFFFF);
					valoreTermine[contatore]=PosizioneDiSimboloPrecedente;
				}
				contatore++;
				tipotermine[conto-1]=contatore;
			}
			while( b!=0x0A && b!=0xFFFF)
				b=OttenereChar();
		}
		
		// Node table size is a power of two of at least 16 and not below conto, so the mask acts
		// as a modulus; 40 nodes give 64 buckets and mask 63.
		ContoHashQta=16;
		while(ContoHashQta < conto){
				ContoHashQta = ContoHashQta << 1;
		}
		ContoHash = new int[ContoHashQta];
		ContoHashMask=(ContoHashQta-1);
		for(int i=0;i<ContoHashQta;i++)
			ContoHash[i]=-1;
		ContatoreHashTotale=0;
		int i;
		// Each node gets its own power-of-two slice of ContatoreHash, at least 16 slots, starting
		// at ContatoreHashInizio; a node with 20 elements takes 32 slots.
		for( i=0;i<conto;i++){
			ContatoreHashInizio[i]=ContatoreHashTotale;
			int q=16;
			int l=tipotermine[i]-tipoinizio[i];
			while(q<l) q=q << 1;
			ContatoreHashTotale += q;
			ContatoreHashMask[i]=(q-1);
		}

		ContatoreHash = new int[ContatoreHashTotale];
		for(i=0;i<ContatoreHashTotale;i++)
			ContatoreHash[i]=-1;
		
		for( i=0;i<conto;i++){
			HashRegistrareConto(i);
		}

		for( i=0;i<contatore;i++){
			HashRegistrareContatore(i);
		}
	}

	public String Configurazione;
	int[] tipo;
	int[] chiave;
	int[] chiaveTermine;
	int[] valore;
	int[] valoreTermine;
	int[] lunghezza;

	int[] tiponome;
	int[] tiponometermine;
	int[] tipoinizio;
	int[] tipotermine;
	int[] ContoHash;
	int[] ContatoreHash;
	int[] ContatoreHashInizio;
	int[] ContatoreHashMask;
	int[] ContoProssimo;
	int[] ContatoreSeguente;
	
	long lastupdate=0;
	
	@Override
	public boolean wasUpdated() {
		File dvg=new File(Configurazione);
		if(dvg.exists() && dvg.lastModified()>lastupdate) return(true);
		else return(false);
	}

	@Override
	public void setUpdateInfo(UniVector v){
		v.longValueAddKeyAndValue(Configurazione, lastupdate);
	}

	/**
	 * Appends node n at the tail of its bucket chain, so for duplicate names a lookup returns the
	 * first one in file order.
	 */
	private void HashRegistrareConto(int n){
		ContoProssimo[n]=-1;
		int tagliuzzare=OttenereTagliuzzare(tampone,tiponome[n], tiponometermine[n]);
		tagliuzzare=tagliuzzare & ContoHashMask;
		int p=ContoHash[tagliuzzare];
		if( p >= 0){
			int pp=p;
			while(pp >= 0){
				pp=ContoProssimo[p];
				if(pp >= 0)
					p=pp;
			}
			ContoProssimo[p]=n;
		}else{
			ContoHash[tagliuzzare]=n;
		}
	}

	private void HashRegistrareContatore(int n){
		ContatoreSeguente[n]=-1;
		int tagliuzzare=OttenereTagliuzzare(tampone,chiave[n], chiaveTermine[n]);
		int contotipo=tipo[n];
		tagliuzzare=tagliuzzare & ContatoreHashMask[contotipo];
		tagliuzzare+=ContatoreHashInizio[contotipo];
		int p=ContatoreHash[tagliuzzare];
		if( p >= 0){
			int pp=p;
			while(pp >= 0){
				pp=ContatoreSeguente[p];
				if(pp >= 0)
					p=pp;
			}
			ContatoreSeguente[p]=n;
		}else{
			ContatoreHash[tagliuzzare]=n;
		}
	}

	/**
	 * Hash of 31 over the raw bytes, then bit mixing so the high bits reach the low bits before
	 * masking.
	 */
	private int OttenereTagliuzzare(byte[] buf, int inizio, int termine){
		int h = 0;
		for (int i = inizio; i < termine; i++) {
			h = 31*h + buf[i];
		}
        h += ~(h << 9);
        h ^=  (h >>> 14);
        h +=  (h << 4);
        h ^=  (h >>> 10);
		return h;

	}
	
	/**
	 * Encodes s into provvisorio in the buffer's byte layout, so hashes and byte compares match
	 * the file; ProvLunghezza holds the encoded length. Mode 0 keeps only the low byte of each
	 * char.
	 */
	private int MettereEOttenereTagliuzzare(String s){
		char c;
		int ll = s.length();
		int l=ll;
		if(regimeDiLettura >0) ll=l << 1;
		
		if(provvisorio==null || provvisorio.length < ll)
			provvisorio=new byte[ll];
		
		
		switch(regimeDiLettura){
		case 0:
			for( int i=0;i<l;i++)
				provvisorio[i]=(byte)s.charAt(i);
			ProvLunghezza=l;
			break;
		case 1:
			ProvLunghezza=0;
			for( int i=0;i< l;i++){
				c=s.charAt(i);
				provvisorio[ProvLunghezza++]=(byte)(c & 0xFF);
				provvisorio[ProvLunghezza++]= (byte)(c >>> 8);
			}
			break;
		case 2:
			ProvLunghezza=0;
			for( int i=0;i<l;i++){
				c=s.charAt(i);
				provvisorio[ProvLunghezza++]=(byte)(c >>> 8);
				provvisorio[ProvLunghezza++]=(byte)(c&0xFF);
			}
			break;
		case 3:
			ProvLunghezza=0;
			for( int i=0;i<l;i++){
				c=s.charAt(i);
				// As OttenereChar reads them: one byte below 0x80, two bytes from there on.
				if(c >= 0x80)
					provvisorio[ProvLunghezza++]=(byte)(c >>> 8);
				provvisorio[ProvLunghezza++]=(byte)(c&0xFF);
			}
			break;
		}
		int h=OttenereTagliuzzare(provvisorio, 0, ProvLunghezza);
		return h;
	}
	/**
	 * True only when the lengths match and every byte agrees.
	 */
	private boolean eguale(byte[]buf, int inizio, int termine){
		boolean uguale=( termine - inizio == ProvLunghezza);
		int j=0;
		for(int i=inizio; uguale && i<termine;)
			uguale=(buf[i++]==provvisorio[j++]);
		return uguale;
	}

	@Override
	public int globalIndexOf(String s) {
		int h=MettereEOttenereTagliuzzare(s);
		h=h & ContoHashMask;
		int trovatello=-1;
		int p=ContoHash[h];
		while(p >= 0){
			if(eguale(tampone,tiponome[p], tiponometermine[p])){
				trovatello=p;
				p=-1;
			}else p=ContoProssimo[p];
		}
		return trovatello;
	}

	@Override
	public int nodeIndexOf(int n, String s) {
		int trovatello=-1;
		if(n >= 0 && n < conto ){
			int h=MettereEOttenereTagliuzzare(s);
			h=h & ContatoreHashMask[n];
			h+=ContatoreHashInizio[n];
			int p=ContatoreHash[h];
			while(p >= 0){
				if(eguale(tampone,chiave[p], chiaveTermine[p])){
					// The returned index is relative to node n, the same m that nodeGetKey takes.
					trovatello = p-tipoinizio[n];
					p=-1;
				}else p=ContatoreSeguente[p];
			}
		}
		return trovatello;
	}

	@Override
	public int nodeSize(int n) {
		int r=0;
		if(n >= 0 && n < conto ){
			r=tipotermine[n]-tipoinizio[n];
		}
		return r;
	}

	@Override
	public int globalSize() {
		return conto;
	}

	@Override
	public String nodeGetKey(int n, int m) {
		String s=null;
		if(n >= 0 && n < conto ){
			if(m>=0 && m<tipotermine[n]-tipoinizio[n]){
				int p=tipoinizio[n]+m;
				// The bytes are decoded with the platform default charset.
				s=new String(tampone, chiave[p],chiaveTermine[p]-chiave[p]);
			}
		}
		return s;
	}

	@Override
	public String nodeGetValue(int n, int m) {
		String s=null;
		if(n >= 0 && n < conto ){
			if(m>=0 && m<tipotermine[n]-tipoinizio[n]){
				int p=tipoinizio[n]+m;
				s=new String(tampone, valore[p],valoreTermine[p]-valore[p]);
			}
		}
		return s;
	}

	@Override
	public String nodeGetValue(int n, String skey) {
		int m=nodeIndexOf(n, skey);
		String s=null;
		if(n >= 0 && n < conto ){
			if(m>=0 && m<tipotermine[n]-tipoinizio[n]){
				int p=tipoinizio[n]+m;
				s=new String(tampone, valore[p],valoreTermine[p]-valore[p]);
			}
		}
		return s;
	}

	@Override
	public String globalGetName(int n) {
		String s=null;
		if(n >= 0 && n < conto ){
			int i=tiponome[n];
			s=new String(tampone,i, tiponometermine[n]-i);
		}
		return s;
	}
}
