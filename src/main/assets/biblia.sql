-- The Bible database that MainActivity creates on first start: the schema and a sample of the
-- text (Reina-Valera 1909, public domain, in modern spelling). RANKING numbers the chapters in
-- biblical order across books. ABREVIATURA is "Gn" for a book, "Gn 1" for a chapter and
-- "Gn 1,3" for a verse, as R.string.helpQuery tells. Statements end with ";" and a newline.
CREATE TABLE TBL_LIBROS (
    ID_LIBRO INTEGER PRIMARY KEY,
    LIBRO TEXT NOT NULL,
    ABREVIATURA TEXT NOT NULL,
    TESTAMENTO TEXT NOT NULL,
    CATEGORIA TEXT NOT NULL,
    CAPITULOS INTEGER NOT NULL
);
CREATE TABLE TBL_CAPITULOS (
    ID_LIBRO INTEGER NOT NULL,
    CAPITULO INTEGER NOT NULL,
    ABREVIATURA TEXT NOT NULL,
    RANKING INTEGER NOT NULL,
    LAST_ACCESS TEXT,
    PRIMARY KEY (ID_LIBRO, CAPITULO)
);
CREATE TABLE TBL_VERSICULOS (
    ID_LIBRO INTEGER NOT NULL,
    CAPITULO INTEGER NOT NULL,
    VERSICULO INTEGER NOT NULL,
    TEXTO TEXT NOT NULL,
    FAVORITO INTEGER DEFAULT 0,
    ABREVIATURA TEXT NOT NULL,
    PRIMARY KEY (ID_LIBRO, CAPITULO, VERSICULO)
);
CREATE VIRTUAL TABLE FTS4_VERSICULOS USING fts4 (ID_LIBRO, CAPITULO, VERSICULO, TEXTO);
INSERT INTO TBL_LIBROS (ID_LIBRO, LIBRO, ABREVIATURA, TESTAMENTO, CATEGORIA, CAPITULOS) VALUES
(1, 'Génesis', 'Gn', 'Antiguo Testamento', 'Pentateuco', 2),
(23, 'Salmos', 'Sal', 'Antiguo Testamento', 'Sapienciales', 2),
(24, 'Proverbios', 'Prov', 'Antiguo Testamento', 'Sapienciales', 2),
(47, 'Mateo', 'Mt', 'Nuevo Testamento', 'Evangelios', 2),
(48, 'Marcos', 'Mc', 'Nuevo Testamento', 'Evangelios', 2),
(50, 'Juan', 'Jn', 'Nuevo Testamento', 'Evangelios', 2);
INSERT INTO TBL_CAPITULOS (ID_LIBRO, CAPITULO, ABREVIATURA, RANKING) VALUES
(1, 1, 'Gn 1', 1),
(1, 2, 'Gn 2', 2),
(23, 1, 'Sal 1', 3),
(23, 2, 'Sal 2', 4),
(24, 1, 'Prov 1', 5),
(24, 2, 'Prov 2', 6),
(47, 1, 'Mt 1', 7),
(47, 2, 'Mt 2', 8),
(48, 1, 'Mc 1', 9),
(48, 2, 'Mc 2', 10),
(50, 1, 'Jn 1', 11),
(50, 2, 'Jn 2', 12);
INSERT INTO TBL_VERSICULOS (ID_LIBRO, CAPITULO, VERSICULO, TEXTO, ABREVIATURA) VALUES
(1, 1, 1, 'En el principio creó Dios los cielos y la tierra.', 'Gn 1,1'),
(1, 1, 2, 'Y la tierra estaba desordenada y vacía, y las tinieblas estaban sobre la faz del abismo, y el Espíritu de Dios se movía sobre la faz de las aguas.', 'Gn 1,2'),
(1, 1, 3, 'Y dijo Dios: Sea la luz: y fue la luz.', 'Gn 1,3'),
(1, 1, 4, 'Y vio Dios que la luz era buena: y apartó Dios la luz de las tinieblas.', 'Gn 1,4'),
(1, 1, 5, 'Y llamó Dios a la luz Día, y a las tinieblas llamó Noche: y fue la tarde y la mañana un día.', 'Gn 1,5'),
(1, 2, 1, 'Y fueron acabados los cielos y la tierra, y todo su ornamento.', 'Gn 2,1'),
(1, 2, 2, 'Y acabó Dios en el día séptimo su obra que hizo, y reposó el día séptimo de toda su obra que había hecho.', 'Gn 2,2'),
(1, 2, 3, 'Y bendijo Dios al día séptimo, y lo santificó, porque en él reposó de toda su obra que había Dios creado y hecho.', 'Gn 2,3'),
(23, 1, 1, 'Bienaventurado el varón que no anduvo en consejo de malos, ni estuvo en camino de pecadores, ni en silla de escarnecedores se ha sentado;', 'Sal 1,1'),
(23, 1, 2, 'Antes en la ley de Jehová está su delicia, y en su ley medita de día y de noche.', 'Sal 1,2'),
(23, 1, 3, 'Y será como el árbol plantado junto a arroyos de aguas, que da su fruto en su tiempo, y su hoja no cae; y todo lo que hace, prosperará.', 'Sal 1,3'),
(23, 1, 4, 'No así los malos: sino como el tamo que arrebata el viento.', 'Sal 1,4'),
(23, 2, 1, '¿Por qué se amotinan las gentes, y los pueblos piensan vanidad?', 'Sal 2,1'),
(23, 2, 2, 'Estarán los reyes de la tierra, y príncipes consultarán unidos contra Jehová, y contra su ungido, diciendo:', 'Sal 2,2'),
(23, 2, 3, 'Rompamos sus coyundas, y echemos de nosotros sus cuerdas.', 'Sal 2,3'),
(24, 1, 1, 'Los proverbios de Salomón, hijo de David, rey de Israel:', 'Prov 1,1'),
(24, 1, 2, 'Para entender sabiduría y doctrina; para conocer las razones prudentes;', 'Prov 1,2'),
(24, 1, 3, 'Para recibir el consejo de prudencia, justicia, y juicio y equidad;', 'Prov 1,3'),
(24, 2, 1, 'Hijo mío, si tomares mis palabras, y mis mandamientos guardares dentro de ti,', 'Prov 2,1'),
(24, 2, 2, 'Haciendo estar atento tu oído a la sabiduría; si inclinares tu corazón a la prudencia;', 'Prov 2,2'),
(24, 2, 3, 'Si clamares a la inteligencia, y a la prudencia dieres tu voz;', 'Prov 2,3'),
(47, 1, 1, 'Libro de la generación de Jesucristo, hijo de David, hijo de Abraham.', 'Mt 1,1'),
(47, 1, 2, 'Abraham engendró a Isaac: e Isaac engendró a Jacob: y Jacob engendró a Judas y a sus hermanos.', 'Mt 1,2'),
(47, 1, 3, 'Y Judas engendró de Tamar a Fares y a Zara: y Fares engendró a Esrom: y Esrom engendró a Aram.', 'Mt 1,3'),
(47, 2, 1, 'Y como fue nacido Jesús en Belén de Judea en días del rey Herodes, he aquí unos magos vinieron del oriente a Jerusalén,', 'Mt 2,1'),
(47, 2, 2, 'Diciendo: ¿Dónde está el Rey de los judíos, que ha nacido? porque su estrella hemos visto en el oriente, y venimos a adorarle.', 'Mt 2,2'),
(47, 2, 3, 'Y oyendo esto el rey Herodes, se turbó, y toda Jerusalén con él.', 'Mt 2,3'),
(48, 1, 1, 'Principio del evangelio de Jesucristo, Hijo de Dios.', 'Mc 1,1'),
(48, 1, 2, 'Como está escrito en Isaías el profeta: He aquí yo envío a mi mensajero delante de tu faz, que apareje tu camino delante de ti.', 'Mc 1,2'),
(48, 1, 3, 'Voz del que clama en el desierto: Aparejad el camino del Señor; enderezad sus veredas.', 'Mc 1,3'),
(48, 2, 1, 'Y entró otra vez en Capernaum después de algunos días, y se oyó que estaba en casa.', 'Mc 2,1'),
(48, 2, 2, 'Y luego se juntaron a él muchos, que ya no cabían ni aun a la puerta; y les predicaba la palabra.', 'Mc 2,2'),
(50, 1, 1, 'En el principio era el Verbo, y el Verbo era con Dios, y el Verbo era Dios.', 'Jn 1,1'),
(50, 1, 2, 'Este era en el principio con Dios.', 'Jn 1,2'),
(50, 1, 3, 'Todas las cosas por él fueron hechas, y sin él nada de lo que es hecho, fue hecho.', 'Jn 1,3'),
(50, 1, 4, 'En él estaba la vida, y la vida era la luz de los hombres.', 'Jn 1,4'),
(50, 1, 5, 'Y la luz en las tinieblas resplandece; mas las tinieblas no la comprendieron.', 'Jn 1,5'),
(50, 2, 1, 'Y al tercer día se hicieron unas bodas en Caná de Galilea; y estaba allí la madre de Jesús.', 'Jn 2,1'),
(50, 2, 2, 'Y fue también llamado Jesús y sus discípulos a las bodas.', 'Jn 2,2'),
(50, 2, 3, 'Y faltando el vino, la madre de Jesús le dijo: Vino no tienen.', 'Jn 2,3');
INSERT INTO FTS4_VERSICULOS (ID_LIBRO, CAPITULO, VERSICULO, TEXTO)
SELECT ID_LIBRO, CAPITULO, VERSICULO, TEXTO FROM TBL_VERSICULOS ORDER BY rowid;
